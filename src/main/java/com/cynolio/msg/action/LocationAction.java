/*
 * Picks a location on a separate screen and sends it as a location message. onSelect needs fine
 * location permission, so observePermission watches isSendEnabled and either runs execute or shows
 * an alert. execute starts the location fetch with request code 3, and onActivityResult builds the
 * attachment from the returned extras.
 */
package com.cynolio.msg.action;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.cynolio.R;
import com.cynolio.base.util.ToastUtils;
import com.cynolio.common.dialog.DialogUtils;
import com.cynolio.loc.LocationLauncher;
import com.cynolio.service.entity.attach.LocationAttachment;
import com.cynolio.service.message.MessageFactory;

/**
 * 定位按钮：操作底部扩展按钮面板
 */
public class LocationAction extends InputAction {
	private static final String TAG = "LocationAction";

    public LocationAction() {
        super(R.drawable.im_message_plus_location_selector, R.string.input_panel_location);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for request 3 is handled; a null intent gets a toast instead of
        // a message.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK){
            if(null == data){
                ToastUtils.showMessage(getActivity(), R.string.location_unable_to_get_address);
            }
            else {
                // Missing coordinates default to 0 and a missing address to null; nothing here
                // checks them.
                double latitude = data.getDoubleExtra("latitude", 0);
                double longitude = data.getDoubleExtra("longitude", 0);
                String address = data.getStringExtra("address");

                LocationAttachment attachment = new LocationAttachment();
                attachment.setLatitude(latitude);
                attachment.setLongitude(longitude);
                attachment.setAddress(address);

                sendMessage(MessageFactory.createLocationMessage(getSessionId(), getSessionType(), attachment));
            }
        }
    }

	@Override
	protected void observePermission() {
		// Every emission is acted on, so each true value starts another fetch and each false or
		// null value shows the alert again.
		viewModel.isSendEnabled().observe(owner, isOk ->
				onPermissionResult(isOk)
		);
	}

	private void onPermissionResult(Boolean isOk) {
		if (isOk != null && isOk) {
			execute();
		} else {
			DialogUtils.alert(getActivity(), "",
					getActivity().getResources().getString(R.string.please_open_location_permission),
					R.string.sure);
		}
	}

	@Override
	protected void execute() {
		LocationLauncher.startFetch(getActivity(), makeRequestCode(3));
	}

	@Override
	protected String[] getRequiredPermissions() {
		return new String[] { Manifest.permission.ACCESS_FINE_LOCATION };
	}

	@Override
	public void onSelect() {
		super.onSelect();
	}

}
