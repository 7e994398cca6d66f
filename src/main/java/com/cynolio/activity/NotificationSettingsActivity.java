/*
 * Settings screen with four switches (notifications, message details, ring and vibrate) backed by
 * SettingsViewModel. onCreate sets each switch from the stored settings before attaching
 * listeners, so restoring them does not start any saves. Ring and vibrate changes are stored at
 * once. Notification and details changes are first sent through checkAccount, stored only when the
 * result succeeds and reverted on the switch when it fails.
 */
package com.cynolio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;

import com.cynolio.R;
import com.cynolio.base.util.ToastUtils;
import com.cynolio.common.activity.TitleActivity;
import com.cynolio.common.inputfilter.NotificationNavigator;
import com.cynolio.common.ui.title.TitleOptions;
import com.cynolio.common.widget.CustomSwitch;
import com.cynolio.service.response.Result;
import com.cynolio.service.viewmodel.SettingsViewModel;

public class NotificationSettingsActivity extends TitleActivity {

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, NotificationSettingsActivity.class);
        context.startActivity(intent);
    }

    private CustomSwitch notificationSwitch;

    private CustomSwitch detailsSwitch;

    private CustomSwitch ringSwitch;

    private CustomSwitch vibrateSwitch;

    private SettingsViewModel settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_settings);

        this.initViews();
        this.setupTitleBar();
        // Switches are restored before listeners are attached, so the setChecked calls here do not
        // reach the change handlers.
        this.restoreSwitches();
        this.setupListeners();
    }

    private void setupTitleBar() {
        TitleOptions options = new TitleOptions();
        options.title = this.getString(R.string.notification_setting);

        this.initTitle(R.id.tool_bar, options);
    }

    private void initViews() {
        // The view model is fetched here because restoreSwitches and every listener read it.
        this.settings = getViewModel(SettingsViewModel.class);

        this.notificationSwitch = (CustomSwitch) findViewById(R.id.notification_open);
        this.detailsSwitch = (CustomSwitch) findViewById(R.id.show_details);
        this.ringSwitch = (CustomSwitch) findViewById(R.id.check_ring);
        this.vibrateSwitch = (CustomSwitch) findViewById(R.id.check_vibrate);
    }

    private void setupListeners() {
        notificationSwitch.setOnCheckedChangeListener(
                (button, checked) -> onNotificationChanged(button, checked)
        );

        ringSwitch.setOnCheckedChangeListener(
                (button, checked) -> onRingChanged(button, checked)
        );

        vibrateSwitch.setOnCheckedChangeListener(
                (button, checked) -> onVibrateChanged(button, checked)
        );

        detailsSwitch.setOnCheckedChangeListener(
                (button, checked) -> onDetailsChanged(button, checked)
        );
    }

    private void onNotificationChanged(CompoundButton button, boolean checked) {
        // This guard ends the revert loop. After a failed save the switch is set back to the
        // stored value, the listener fires with that value, it equals isNotifyOpen, and the method
        // returns.
        if (checked == settings.isNotifyOpen()) {
            return;
        }

        this.setNotificationEnabled(checked);
    }

    private void onRingChanged(CompoundButton button, boolean checked) {
        this.settings.setNotifyRing(checked);
    }


    private void onVibrateChanged(CompoundButton button, boolean checked) {
        this.settings.setNotifyVibrate(checked);
    }

    private void onDetailsChanged(CompoundButton button, boolean checked) {
        if (checked == settings.isNotifyShowDetails()) {
            return;
        }

        this.saveShowDetails(checked);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void restoreSwitches() {
        this.notificationSwitch.setChecked(settings.isNotifyOpen());
        this.detailsSwitch.setChecked(settings.isNotifyShowDetails());
        this.ringSwitch.setChecked(settings.isNotifyRing());
        this.vibrateSwitch.setChecked(settings.isNotifyVibrate());
    }

    private void setNotificationEnabled(boolean checked) {
        // Turning on only saves when the system already allows notifications. Otherwise the
        // permission request is made and the stored value is left as it was.
        if (checked) {
            if (NotificationNavigator.isNotificationEnabled(this)) {
                //已经授权，直接更新界面和数据
                this.notificationSwitch.setChecked(true);
                this.saveNotificationEnabled(true);
            } else {
                //未授权
                NotificationNavigator.requestNotificationPermission(this);
            }
        } else {
            //无需授权，直接更新界面和数据
            this.notificationSwitch.setChecked(false);
            this.saveNotificationEnabled(false);
        }
    }

    private void saveShowDetails(boolean checked) {
        // Only the third argument of checkAccount is set; the notification path uses the second
        // argument instead.
        settings.checkAccount(null, null, checked).observe(
                this,
                result -> onShowDetailsSaved(checked, result)
        );
    }

    /**
     * On success the choice is stored locally and a success toast is shown. On failure the switch
     * is flipped back, which re-enters onDetailsChanged, where the guard stops because the stored
     * value did not change.
     */
    private void onShowDetailsSaved(boolean checked, Result result) {
        if (result.isSuccess()) {
            settings.setNotifyShowDetails(checked);
            ToastUtils.show(this, "设置成功");
        } else {
            detailsSwitch.setChecked(!checked);
            ToastUtils.show(this, "设置失败");
        }

    }

    private void saveNotificationEnabled(boolean checked) {
        settings.checkAccount(null, checked, null).observe(
                this,
                result -> onNotificationSaved(checked, result)
        );
    }

    /**
     * Same pattern as onShowDetailsSaved: store on success, otherwise restore the switch and show
     * the failure toast.
     */
    private void onNotificationSaved(boolean checked, Result result) {
        if (result.isSuccess()) {
            this.settings.setNotifyOpen(checked);
            ToastUtils.show(this, "设置成功");
        } else {
            notificationSwitch.setChecked(!checked);
            ToastUtils.show(this, "设置失败");
        }
    }
}
