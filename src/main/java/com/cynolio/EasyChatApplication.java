/*
 * Application entry point: every process sets up push, but only the main process, found by
 * comparing its process name with the package name, runs initModules. initModules wires storage,
 * permissions, the service manager with its auth listener, the floating window, logging, the
 * bridge and link router, and last a crash handler that logs and then passes the crash to the
 * previous default handler. The auth listener shows or hides the floating window with the bound
 * state, and on a kick clears all web data before showing the welcome screen. As the Navigator it
 * opens in-app links in SchemaParserActivity and browser links through ACTION_VIEW.
 */
package com.cynolio;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.huawei.HuaWeiRegister;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.cynolio.activity.PickBizActivity;
import com.cynolio.activity.SchemaParserActivity;
import com.cynolio.activity.SuspensionActivity;
import com.cynolio.activity.TrustWebViewActivity;
import com.cynolio.activity.WelcomeActivity;
import com.cynolio.base.AppContextHolder;
import com.cynolio.base.BaseApplication;
import com.cynolio.base.core.BaseInitializer;
import com.cynolio.base.permission.PermissionArgs;
import com.cynolio.base.permission.PermissionHandlerRegistry;
import com.cynolio.base.util.DensityUtils;
import com.cynolio.base.util.Logger;
import com.cynolio.bridge.BridgeManager;
import com.cynolio.common.activity.ActivityTracker;
import com.cynolio.common.link.HttpHandler;
import com.cynolio.common.link.Navigator;
import com.cynolio.common.link.UriRouter;
import com.cynolio.common.permission.PermissionUI;
import com.cynolio.common.storage.StorageUtils;
import com.cynolio.emoji.EmojiInitializer;
import com.cynolio.helper.PermissionDialogHandler;
import com.cynolio.helper.WebViewCache;
import com.cynolio.notification.NotificationSetup;
import com.cynolio.service.picker.PickerIntents;
import com.cynolio.service.session.ServiceManager;
import com.yhao.floatwindow.FloatWindow;
import com.yhao.floatwindow.IFloatWindow;
import com.yhao.floatwindow.ViewStateListener;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class EasyChatApplication extends BaseApplication implements Navigator {

	private static final String LOG_TAG = "EasyChatApplication";


	@Override
	public void onCreate() {
		// BaseApplication's setup runs before anything here reads the inherited appContext and
		// instance fields.
		super.onCreate();

		// only main process init modules
		if(isMainProcess(this)){
			initModules();
		}

		// Outside the isMainProcess check, so secondary processes also register for push and
		// create the notification channel.
		initPush(this);
	}

	private void initModules(){
		StorageUtils.init(appContext, "easyChat");
		BaseInitializer.init(appContext);
		PermissionArgs.setIntent(new Intent(instance, PermissionUI.class));
		PermissionHandlerRegistry.register(new PermissionDialogHandler());
		ServiceManager.init(appContext);
		// The bound state drives the floating window's visibility; a kick clears cookies, caches
		// and WebView databases before WelcomeActivity starts with the kick code.
		ServiceManager.getInstance().setListener(new ServiceManager.AuthListener() {
			@Override
			public void onStateChanged(boolean isBound) {
				setFloatVisible(isBound);
			}

			@Override
			public void onKicked(int code) {
				clearWebData();
				WelcomeActivity.startFromCurrent(code);
			}
		});

		// Must come before addFloatWindow, which reads screenWidth, screenHeight and dpToPx to
		// place the window.
		DensityUtils.init(appContext);
		addFloatWindow();
		ActivityTracker.getInstance().init(instance);
		NotificationSetup.createInstance();
		EmojiInitializer.init(appContext);
		ClipboardMonitor.init(appContext);
		Initializer.init(appContext);
		// Logs go to the external "log" files dir, or to the internal files dir if that dir is
		// unavailable or its path is empty.
		java.io.File externalLogDir = appContext.getExternalFilesDir("log");
		String logDir = externalLogDir == null ? null : externalLogDir.getAbsolutePath();
		if(TextUtils.isEmpty(logDir)){
			logDir = appContext.getFilesDir().getAbsolutePath();
		}
		// Receives the directory chosen above, false for its second argument, and the device and
		// version line from buildInitInfo.
		Logger.init(logDir,false, buildInitInfo());

		// Schemas the bridge passes on are opened in TrustWebViewActivity through openWebView.
		BridgeManager.getInstance().setSchemaParser((schema) -> openWebView(schema));
		// Links the UriRouter handles open here: QR links in the app, others in the browser.
		UriRouter.getInstance().setNavigator(this);
		new HttpHandler(UriRouter.getInstance());
		// set Picker Intent
		PickerIntents.setActivityClass(PickBizActivity.class);

		// Installed as the last step, so a crash during the setup above goes to whatever default
		// handler was already present.
		installCrashHandler(appContext);
	}

	private void openWebView(String url){
		TrustWebViewActivity.start(appContext, url);
	}

	/**
	 * SchemaParserActivity asks the server what the QR link names and opens that card or team.
	 */
	@Override
	public void openInApp(Context context, String url) {
		// The link travels to SchemaParserActivity in the "content" extra.
		Intent intent = new Intent(context, SchemaParserActivity.class).putExtra("content", url);
		// Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
		// Activity, such as the application context.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	public void openInBrowser(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// With no app able to handle the URL, startActivity throws ActivityNotFoundException; it
		// is logged here instead of crashing the caller.
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.w(LOG_TAG, "no app opens " + url, e);
		}
	}

	/**
	 * Joins values with underscores, e.g. "Trust init 1.0.8_9_" then the revision, "ONLINE" (the
	 * default environment), the SDK level, brand, manufacturer, product and model.
	 */
	private String buildInitInfo() {

		return "Trust init " + AppConfig.VERSION_NAME + "_" + AppConfig.VERSION_CODE + "_" + AppConfig.BUILD_REVISION
				+ "_" + ServerEnv.environment + "_" + android.os.Build.VERSION.SDK_INT + "_" + Build.BRAND + "_" + Build.MANUFACTURER + "_" + Build.PRODUCT + "_"
				+ Build.MODEL;
	}

	/**
	 * Removes all web session state: the WebView cache object, every cookie, both WebView
	 * databases and the WebView disk cache.
	 */
	private void clearWebData(){
		WebViewCache.getInstance().clear();
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookies(null);
		cookieManager.removeSessionCookies(null);
		// flush writes the cookie removals to storage instead of leaving them only in memory.
		cookieManager.flush();

		//clear database
		appContext.deleteDatabase("webview.db");
		appContext.deleteDatabase("webviewCache.db");
		//clear webview cache
		WebView webview = new WebView(this);
		// The WebView cache is shared across the app, so clearing it through one new WebView
		// clears it for all; true also deletes the disk files.
		webview.clearCache(true);
	}

	/**
	 * Builds the floating button that setFloatVisible later shows or hides; clicking it opens
	 * SuspensionActivity.
	 */
	private void addFloatWindow(){
		ImageView view = new ImageView(AppContextHolder.getAppContext());
		view.setImageResource(R.drawable.game_sup);
		view.setOnClickListener(v->openSuspension(v));
		// The window is placed 100 dp left of the right edge and 161 dp above the bottom: on a
		// 1080 px wide screen where dpToPx(100) is 300, x is 780.
		FloatWindow.with(AppContextHolder.getAppContext())
				.setView(view)
				.setX(DensityUtils.screenWidth - DensityUtils.dpToPx(100.0F))
				.setY(DensityUtils.screenHeight - DensityUtils.dpToPx(161.0F))
				.setMoveType(3)
				.setViewStateListener(new ViewStateListener() {
					@Override
					public void onShow() {

					}

					@Override
					public void onHide() {

					}

					@Override
					public void onDismiss() {

					}
				})
				.build();
	}

	private void openSuspension(View view){
		SuspensionActivity.start(appContext);
	}

	/**
	 * Does nothing if FloatWindow.get() returns null.
	 */
	private void setFloatVisible(boolean visible){
		IFloatWindow float_window = FloatWindow.get();
		if(float_window == null){
			return;
		}
		if(visible){
			float_window.show();
		}else {
			float_window.hide();
		}
	}

	public static void installCrashHandler(Context context) {
		// The previous default handler is captured before it is replaced, so the crash can still
		// be passed to it after logging.
		final Thread.UncaughtExceptionHandler systemHandler = Thread.getDefaultUncaughtExceptionHandler();

		Thread.setDefaultUncaughtExceptionHandler((t, ex) -> {
			handleUncaughtCrash(context, systemHandler, t, ex);

		});
	}

	private static void handleUncaughtCrash(Context context, Thread.UncaughtExceptionHandler systemHandler, Thread t, Throwable e) {
		// Logging is wrapped in a catch of Throwable so that a failure while logging still lets
		// the crash reach the previous handler.
		try {
			String msg = "***** crash ****\n" +
					"** Thread: " + context.getPackageName() + "/" + t.getName() + " **";
			Logger.e("APP", msg, e);
		} catch (Throwable ignored) {

		}

		// With no previous handler, nothing happens after the log line.
		if (systemHandler != null) {
			// leave it to system to crash app
			systemHandler.uncaughtException(t, e);
		}
	}


	/**
	 * Registers with the cloud push service, whose callback only logs the device id or the error,
	 * then creates the "trust" channel on Android O and above and registers the Huawei push
	 * channel.
	 */
	private void initPush(Context context){
		PushServiceFactory.init(context);
		final CloudPushService pushService = PushServiceFactory.getCloudPushService();
		pushService.register(context, new CommonCallback() {
			@Override
			public void onSuccess(String response) {
				Log.d(LOG_TAG, "init cloudchannel success " + pushService.getDeviceId());
			}
			@Override
			public void onFailed(String errorCode, String errorMessage) {
				Log.d(LOG_TAG, "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
			}
		});

		//cretae push channel
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// NotificationChannel exists only from Android O, hence the version check around this
			// block.
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			NotificationChannel notificationChannel = new NotificationChannel("trust", "trust", NotificationManager.IMPORTANCE_HIGH);
			notificationChannel.setDescription("trust description");
			notificationChannel.enableLights(true);
			//配置闪光灯的颜色
			notificationChannel.setLightColor(Color.RED);
			//设置震动
			notificationChannel.enableVibration(true);
			// The first value is the delay before vibrating, then off and on durations alternate
			// in milliseconds; the nine values add up to 2800 ms.
			long[] vibrationPattern = {100, 200, 300, 400 , 500,  400,  300,  200,  400};
			notificationChannel.setVibrationPattern(vibrationPattern);
			mNotificationManager.createNotificationChannel(notificationChannel);

		}

		// 注册厂商推送
		HuaWeiRegister.register(this);
	}

	/**
	 * True only when the process name equals the package name, e.g. "com.cynolio". A ":suffix"
	 * process or a null context gives false.
	 */
	public static boolean isMainProcess(Context context) {
		if (context == null) { return false; }
		String packageName = context.getApplicationContext().getPackageName();
		String processName = getProcessName(context);
		// Returns false if processName is null, which only happens when no ActivityManager is
		// available.
		return packageName.equals(processName);
	}

	/**
	 * Reads /proc first and asks ActivityManager only when that read fails and returns null.
	 */
	public static String getProcessName(Context context) {
		String procName = readProcessNameFromProc();
		if (procName != null) {
			return procName;
		}
		return readProcessNameFromActivityManager(context);
	}

	private static String readProcessNameFromProc() {
		BufferedReader reader = null;
		try {
			// cmdline holds the process name followed by a zero byte; ISO-8859-1 maps each byte to
			// one char, and the loop stops at the first zero (read returns 0) or at end of file
			// (-1), so "com.cynolio" plus a zero byte gives "com.cynolio".
			String path = "/proc/" + android.os.Process.myPid() + "/cmdline";
			reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(path), "iso-8859-1"));
			int c;
			StringBuilder processName = new StringBuilder();
			while ((c = reader.read()) > 0) {
				processName.append((char) c);
			}
			// An empty file gives "" rather than null, so the ActivityManager fallback does not
			// run and isMainProcess returns false.
			return processName.toString();
		} catch (Exception e) {
			// Any read failure returns null, which sends getProcessName to the ActivityManager
			// fallback.
			return null;
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException ignore) {
				ignore.printStackTrace();
			}
		}
	}

	/**
	 * Polls the running process list every 100 ms until it holds an entry with this pid and a
	 * non-empty name; the loop has no retry limit, so the call blocks until then, and only a null
	 * ActivityManager makes it return null.
	 */
	private static String readProcessNameFromActivityManager(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null) {return null;}
		while (true) {
			List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
			String procName = null;
			if (processInfos != null) {
				for (ActivityManager.RunningAppProcessInfo info : processInfos) {
					if (info.pid == android.os.Process.myPid()) {
						procName = info.processName;
						break;
					}
				}
			}
			if (!TextUtils.isEmpty(procName)) {
				return procName;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				// An interrupt is printed and polling continues.
				e.printStackTrace();
			}
		}
	}
}
