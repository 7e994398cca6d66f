/*
 * Extends a web page fragment with native voice features that page script reaches through JS
 * messages. These cover recording, playback, pause and stop, upload, download, and an app
 * authorization flow that returns an access code. Device file paths are not sent to the page;
 * instead each path gets a random UUID localId stored in localIdByPath, and later messages name a
 * file by that id. Replies reach the page through invokeJs using the message's callbackId and
 * carry a code such as 200, 414, 801, 802, 803 or 404. The recorder, cached players and running
 * downloads are held in fields and released in onDestroy.
 */
package com.cynolio.trust;

import android.Manifest;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.JsonObject;
import com.cynolio.R;
import com.cynolio.base.util.FileNames;
import com.cynolio.base.util.ToastUtils;
import com.cynolio.common.dialog.DialogMaker;
import com.cynolio.common.storage.StorageUtils;
import com.cynolio.media.player.VoicePlayer;
import com.cynolio.media.player.VoicePlayerListener;
import com.cynolio.media.audio.AudioFormat;
import com.cynolio.media.audio.AudioRecordListener;
import com.cynolio.media.audio.AudioRecorder;
import com.cynolio.download.DownloadListener2;
import com.cynolio.download.FileDownloader;
import com.cynolio.service.model.MiniApp;
import com.cynolio.service.response.Result;
import com.cynolio.service.viewmodel.MiscViewModel;
import com.cynolio.webview.JsMessage;
import com.cynolio.webview.dialog.OauthDialog;
import com.cynolio.webview.fragment.WebPageFragment;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class WebVoiceFragment extends WebPageFragment implements AudioRecordListener {

  /**
   * Sent as the code when no audio storage directory is available for a download;
   * ERROR_RECORD_DENIED is sent when record permission is refused.
   */
  public static final int ERROR_NO_STORAGE = 801;
  public static final int ERROR_RECORD_DENIED = 802;

  private static final int RECORD_AUDIO_REQUEST_CODE = 0x100;
  /**
   * Recording limit passed to the AudioRecorder constructor.
   */
  public static final int MAX_RECORD_SECONDS = 60;
  protected AudioRecorder recorder;
  protected MiscViewModel mediaViewModel;
  /**
   * Callback set by onVoiceRecordEnd that receives recording results; stopRecordCallbackId, below,
   * is used only once and takes priority in sendRecordResult.
   */
  private String recordCallbackId;
  private String stopRecordCallbackId;
  private boolean callbackOnce;
  /**
   * Maps a localId to the callback waiting for its playback to end. An entry is removed once
   * fired, so the page must register again for each play.
   */
  private Map<String, String> playEndCallbackIds = new HashMap<>();
  /**
   * One VoicePlayer per file path, created on the first play and reused afterwards.
   */
  private Map<String, VoicePlayer> voicePlayers = new HashMap<>();
  /**
   * Downloads in progress, keyed by URL; used to ignore repeat requests for the same URL and to
   * cancel them on destroy.
   */
  private Map<String, FileDownloader> downloadTasks = new HashMap<>();
  // Local file path -> id handed out to the web page
  private Map<String, String> localIdByPath = new HashMap<>();

  public static WebVoiceFragment newInstance() {
    return new WebVoiceFragment();
  }

  public static WebVoiceFragment newInstanceWithArgs(Bundle args) {
    WebVoiceFragment fragment = new WebVoiceFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  protected void initViews(View view) {
    super.initViews(view);
    mediaViewModel = getViewModel(MiscViewModel.class);
  }

  @Override
  protected void handleJsMessage(JsMessage message) {
    // The base class sees every message first; method names not matched below get no handling
    // here.
    super.handleJsMessage(message);
    String methodName = message.getMethodName();
    JSONObject jsonData = message.getJsonData();
    // A message without data gets an empty object, so each handler's opt calls return their
    // defaults instead of failing.
    if (jsonData == null) {
      jsonData = new JSONObject();
    }
    if ("accessAuth".equals(methodName)) {
      accessAuth(jsonData, message.getCallbackId());
    } else if ("startRecord".equals(methodName)) {
      startRecord(jsonData, message.getCallbackId());
    } else if ("stopRecord".equals(methodName)) {
      stopRecord(jsonData, message.getCallbackId());
    } else if ("onVoiceRecordEnd".equals(methodName)) {
      registerRecordEndCallback(jsonData, message.getCallbackId());
    } else if ("playVoice".equals(methodName)) {
      playVoice(jsonData, message.getCallbackId());
    } else if ("pauseVoice".equals(methodName)) {
      pauseVoice(jsonData, message.getCallbackId());
    } else if ("stopVoice".equals(methodName)) {
      stopVoice(jsonData, message.getCallbackId());
    } else if ("onVoicePlayEnd".equals(methodName)) {
      registerPlayEndCallback(jsonData, message.getCallbackId());
    } else if ("uploadVoice".equals(methodName)) {
      uploadVoice(jsonData, message.getCallbackId());
    } else if ("downloadVoice".equals(methodName)) {
      downloadVoice(jsonData, message.getCallbackId());
    }
  }

  private void bindListeners() {
    // The recorder is created once, on the first startRecord, with this fragment as its listener;
    // later calls reuse it.
    if (recorder == null) {
      recorder = new AudioRecorder(getActivity(), AudioFormat.AAC, MAX_RECORD_SECONDS, this);
    }
  }

  private void downloadVoice(JSONObject jsonObject, String callbackId) {
    String url = jsonObject.optString("url");
    if (TextUtils.isEmpty(url)) {
      // An empty or absent url is answered at once with code 414.
      invokeJsWithProperty(callbackId, "code", "414");
      return;
    }
    // A URL still downloading in downloadTasks returns with no callback. Entries are removed when
    // the download finishes or fails, and in onDestroy.
    FileDownloader task = downloadTasks.get(url);
    if (task != null) {
      return;
    }
    // Only the value 1 shows the loading dialog; an absent or different value downloads without
    // it.
    int showProgressTips = jsonObject.optInt("showProgress");
    if (showProgressTips == 1) {
      DialogMaker.showLoading(getActivity());
    }
    String audioFolder = StorageUtils.AudioDir.getDir();

    // With no audio directory, the dialog is dismissed and code 801 is returned before any
    // download starts.
    if(TextUtils.isEmpty(audioFolder)) {
      DialogMaker.dismissLoading();
      invokeJsWithProperty(callbackId, "code", String.valueOf(ERROR_NO_STORAGE));
      return;
    }

    File file = new File(audioFolder, FileNames.createFileName());
    FileDownloader downloader = new FileDownloader(url, file, new DownloadListener2() {
      @Override
      public void onFinish() {
        downloadTasks.remove(url);
        DialogMaker.dismissLoading();
        JsonObject data = new JsonObject();
        data.addProperty("code", HttpURLConnection.HTTP_OK);
        // The downloaded file gets a localId, so the page can pass it to playVoice or uploadVoice.
        data.addProperty("localId", showImageMenu(file != null ? file.getAbsolutePath() : null));
        invokeJs(callbackId, data);
      }

      @Override
      public void onStart() {
      }

      @Override
      public void onFailure2() {
        downloadTasks.remove(url);
        DialogMaker.dismissLoading();
        // Failure removes the task so the same URL can be requested again, and answers with code
        // 803.
        invokeJsWithProperty(callbackId, "code", "803");
      }

      @Override
      public void onProgress(long total, long downloaded) {
      }
    });
    downloader.start();
    downloadTasks.put(url, downloader);
  }

  private void uploadVoice(JSONObject jsonObject, String callbackId) {
    String localId = jsonObject.optString("localId");
    // An empty or unknown localId returns without any reply to the page.
    if (TextUtils.isEmpty(localId)) {
      return;
    }
    String path = findPathByLocalId(localId);
    if (TextUtils.isEmpty(path)) {
      return;
    }
    int showProgressTips = jsonObject.optInt("showProgress");
    if (showProgressTips == 1) {
      DialogMaker.showLoading(getActivity());
    }
    // The localId is passed as both of the first two arguments; the observed result is the remote
    // URL string, handled by onDownloadResult.
    mediaViewModel.getMiscRepo().uploadFileAsync(localId, localId, path)
            .observe(this, result -> onDownloadResult(callbackId, result));
  }

  private void onDownloadResult(String callbackId, String url) {
    DialogMaker.dismissLoading();
    // An empty URL from the upload answers 404; otherwise the page gets code 200 and the URL.
    if (TextUtils.isEmpty(url)) {
      invokeJsWithProperty(callbackId, "code", "404");
    } else {
      JsonObject data = new JsonObject();
      data.addProperty("code", HttpURLConnection.HTTP_OK);
      data.addProperty("url", url);
      invokeJs(callbackId, data);
    }
  }

  private void stopVoice(JSONObject jsonObject, String callbackId) {
    String localId = jsonObject.optString("localId");
    // Each lookup step returns silently on failure: an empty id, an id with no path, or a path
    // that was never played.
    if (TextUtils.isEmpty(localId)) {
      return;
    }
    String path = findPathByLocalId(localId);
    if (TextUtils.isEmpty(path)) {
      return;
    }
    VoicePlayer player = voicePlayers.get(path);
    if (player == null) {
      return;
    }
    player.stop();
    // Stop replies to the caller with the localId; pauseVoice below sends nothing back.
    invokeJsWithProperty(callbackId, "localId", localId);
  }

  private void pauseVoice(JSONObject jsonObject, String callbackId) {
    String localId = jsonObject.optString("localId");
    if (TextUtils.isEmpty(localId)) {
      return;
    }
    String path = findPathByLocalId(localId);
    if (TextUtils.isEmpty(path)) {
      return;
    }
    VoicePlayer player = voicePlayers.get(path);
    if (player == null) {
      return;
    }
    player.pause();
  }

  private void playVoice(JSONObject jsonObject, String callbackId) {
    String localId = jsonObject.optString("localId");
    if (TextUtils.isEmpty(localId)) {
      // An unusable id fires any play-end callback registered for it at once, so a waiting page
      // gets an answer. An empty id never has one, because registerPlayEndCallback rejects empty
      // ids.
      onImageLongClick(localId);
      return;
    }
    String path = findPathByLocalId(localId);
    if (TextUtils.isEmpty(path)) {
      onImageLongClick(localId);
      return;
    }
    // A missing volume plays at full volume; the value is clamped to 0..1.
    float volumn = (float) jsonObject.optDouble("volume", 1);
    VoicePlayer player = voicePlayers.get(path);
    // The first play of a path creates and caches its player; later calls reuse the same player.
    if (player == null) {
      player = handleSpecialScheme(path);
      voicePlayers.put(path, player);
    }
    player.play(AudioManager.STREAM_MUSIC);
    // Clamping happens after play starts and before setVolume: 1.5 becomes 1 and -0.2 becomes 0.
    if (volumn < 0) {
      volumn = 0;
    }
    if (volumn > 1) {
      volumn = 1;
    }
    player.setVolume(volumn);
  }

  private VoicePlayer handleSpecialScheme(String path) {
    return new VoicePlayer(getActivity(), path, new VoicePlayerListener() {
      @Override
      public void onPlayStart() {
      }

      @Override
      public void onProgress(long progress) {
      }

      @Override
      public void onPlayComplete(String path) {
        // On completion the path is mapped back to its localId, and the play-end callback, if any,
        // is fired and removed.
        String localId = saveImage(path);
        onImageLongClick(localId);
      }

      @Override
      public void onPlayStop() {
      }

      @Override
      public void onPlayError(String message) {
      }
    });
  }

  private void stopRecord(JSONObject jsonObject, String callbackId) {
    // Stored first so that the next sendRecordResult replies to this caller once and then clears
    // it; with no recorder yet, 414 is sent right away.
    stopRecordCallbackId = callbackId;
    if (recorder != null) {
      recorder.completeRecord(false);
    } else {
      sendRecordResult(414, (File) null);
    }
  }

  private void startRecord(JSONObject jsonObject, String callbackId) {
    bindListeners();
    // A recording still running is completed before permission is requested for a new one.
    if (recorder.isRecording()) {
      recorder.completeRecord(true);
    }
    // The permission result arrives through LiveData. Granted starts the shared recorder; anything
    // else, including null, sends 802.
    requestPermission(RECORD_AUDIO_REQUEST_CODE, Manifest.permission.RECORD_AUDIO)
            .observe(this, this::onRecordPermissionResult);
  }

  private void onRecordPermissionResult(Boolean isGranted) {
    if (isGranted != null && isGranted) {
      recorder.startRecord();
    } else {
      sendRecordResult(WebVoiceFragment.ERROR_RECORD_DENIED, (File) null);
    }
  }

  private void registerPlayEndCallback(JSONObject jsonObject, String callbackId) {
    String localId = jsonObject.optString("localId");
    if (TextUtils.isEmpty(localId)) {
      return;
    }
    // A later registration for the same localId replaces the earlier callback.
    playEndCallbackIds.put(localId, callbackId);
  }

  /**
   * Fires and removes the play-end callback for localId if one is registered; a null or unknown id
   * does nothing.
   */
  private synchronized void onImageLongClick(String localId) {
    String callbackId = playEndCallbackIds.get(localId);
    if (callbackId != null) {
      invokeJsWithProperty(callbackId, "localId", localId);
      playEndCallbackIds.remove(localId);
    }
  }

  private void registerRecordEndCallback(JSONObject jsonObject, String callbackId) {
    // Replaces any earlier record-end callback. callbackOnce defaults to false when absent and is
    // passed to invokeJs with each result.
    recordCallbackId = callbackId;
    callbackOnce = jsonObject.optBoolean("callbackOnce");
  }

  /**
   * Returns the localId for a path, creating a random UUID the first time, so the same path always
   * maps to the same id; an empty path gives null.
   */
  private String showImageMenu(String path) {
    if (TextUtils.isEmpty(path)) {
      return null;
    }
    String localId = localIdByPath.get(path);
    if (localId == null) {
      localId = UUID.randomUUID().toString();
      localIdByPath.put(path, localId);
    }
    return localId;
  }

  /**
   * Lookup only: unlike showImageMenu, it never creates an id and returns null for a path not yet
   * seen.
   */
  private String saveImage(String path) {
    if (TextUtils.isEmpty(path)) {
      return null;
    }
    return localIdByPath.get(path);
  }

  /**
   * Returns the first path whose id matches, or null when none does.
   */
  private String findPathByLocalId(String localId) {
    for (Map.Entry<String, String> entry : localIdByPath.entrySet()) {
      if (entry != null && TextUtils.equals(localId, entry.getValue())) {
        return entry.getKey();
      }
    }
    return null;
  }

  private void sendRecordResult(int code, File file) {
    JsonObject data = new JsonObject();
    data.addProperty("code", code);
    // Only code 200 carries a localId. A finished recording's path gets a new or existing id,
    // while a null file maps to an empty path and therefore a null id.
    if (code == HttpURLConnection.HTTP_OK) {
      data.addProperty("localId", showImageMenu(file != null ? file.getAbsolutePath() : ""));
    }
    // A pending stopRecord caller is answered once and then cleared. Otherwise the
    // onVoiceRecordEnd callback gets the result, and with neither registered the result is
    // dropped.
    if (stopRecordCallbackId != null) {
      invokeJs(stopRecordCallbackId, data);
      stopRecordCallbackId = null;
    } else if (recordCallbackId != null) {
      invokeJs(recordCallbackId, callbackOnce, data);
    }
  }

  @Override
  public void onRecordReady() {
  }

  /**
   * Nothing is sent here; the page hears about a recording through onRecordFinished or
   * onRecordError.
   */
  @Override
  public void onRecordPrepared(File file, AudioFormat audioFormat) {
  }

  @Override
  public void onRecordFinished(File file, long duration, AudioFormat audioFormat) {
    sendRecordResult(HttpURLConnection.HTTP_OK, file);
  }

  @Override
  public void onRecordError() {
    // Errors and cancellations both reach the page as code 803.
    sendRecordResult(803, (File) null);
  }

  @Override
  public void onRecordCancel() {
    sendRecordResult(803, (File) null);
  }

  @Override
  public void onRecordTimeLimit(int volume) {
    // Hands the limit event back to the recorder together with the volume value it supplied.
    recorder.handleEndRecord(true, volume);
  }

  private void accessAuth(JSONObject jsonObject, String callbackId) {
    // A missing appId is sent as an empty string, since optString returns that default.
    String appId = jsonObject.optString("appId");
    mediaViewModel.getQrCodeInfo(appId).observe(this,
            result -> showAuthDialog(callbackId, result));
  }

  private void showAuthDialog(String callbackId, Result<MiniApp> result) {
    // On success a dialog shows the app's icon and name: confirming requests an access code, while
    // cancelling answers -1 and finishes the host activity. On failure a toast is shown and the
    // page gets the result's own code.
    if (result.isSuccess()) {
      OauthDialog.showAuthDialog(getActivity(), result.getData().getIcon(), result.getData().getName(),
              view -> onAuthConfirmed(result, callbackId, view),
              view -> onAuthCancelled(callbackId, view));
    } else {
      ToastUtils.showToast(getActivity(), getString(R.string.trust_auth_error));
      invokeJsWithProperty(callbackId, "code", "" + result.getCode());
    }
  }

  private void onAuthConfirmed(Result<MiniApp> result, String callbackId, View view) {
    requestAccessCode(result.getData(), callbackId);
  }

  private void onAuthCancelled(String callbackId, View view) {
    invokeJsWithProperty(callbackId, "code", "-1");
    getActivity().finish();
  }

  private void requestAccessCode(MiniApp app, String callbackId) {
    // Uses the appId from the MiniApp returned by the info request, not the one the page sent.
    mediaViewModel.getQrCodeImage(app.getAppId()).observe(this,
            result -> onAccessCodeResult(callbackId, result));
  }

  private void onAccessCodeResult(String callbackId, Result<String> result) {
    // Success returns code 200 with the access code string; failure shows the same toast and code
    // reply as showAuthDialog.
    if (result.isSuccess()) {
      JsonObject json = new JsonObject();
      json.addProperty("code", HttpURLConnection.HTTP_OK);
      json.addProperty("accessCode", result.getData());
      invokeJs(callbackId, json);
    } else {
      ToastUtils.showToast(getActivity(), getString(R.string.trust_auth_error));
      invokeJsWithProperty(callbackId, "code", "" + result.getCode());
    }
  }

  @Override
  public void onDestroy() {
    // Releases the recorder, stops every cached player and cancels every download before the base
    // class is torn down.
    if (recorder != null) {
      recorder.release();
    }
    for (Map.Entry<String, VoicePlayer> entry : voicePlayers.entrySet()) {
      if (entry != null && entry.getValue() != null) {
        entry.getValue().stop();
      }
    }
    voicePlayers.clear();
    // Iterates over a copy, so a listener that removes its own entry during cancel does not modify
    // the map being looped over.
    for (Map.Entry<String, FileDownloader> entry : new HashMap<>(downloadTasks).entrySet()) {
      if (entry != null && entry.getValue() != null) {
        entry.getValue().cancel();
      }
    }
    downloadTasks.clear();
    super.onDestroy();
  }
}
