/*
 * Shows a received location as a fixed background image titled with the address, or the
 * unknown_location string when the address is empty. Tapping it passes the latitude, longitude and
 * address to LocationLauncher to start navigation.
 */
package com.cynolio.msg.holder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynolio.ImageLoader;
import com.cynolio.R;
import com.cynolio.loc.LocationLauncher;
import com.cynolio.service.entity.Message2;
import com.cynolio.service.entity.attach.LocationAttachment;
import com.cynolio.service.viewmodel.SessionViewModel;

/**
 * 左边位置
 */
public class LeftLocationHolder extends BaseMessageHolder {

    private ImageView imageView;
    private TextView titleView;

    public LeftLocationHolder(ViewGroup parent, SessionViewModel callback) {
        super(parent, R.layout.im_message_left_location_item, callback);
    }

    @Override
    public void initViews() {
        super.initViews();
        imageView = findView(R.id.message_item_image);
        titleView = findView(R.id.message_item_title);
    }

    @Override
    protected void bind(Message2 message) {
        super.bind(message);
        LocationAttachment location = (LocationAttachment) message.getAttachment();
        String title = TextUtils.isEmpty(location.getAddress()) ?
                context.getString(R.string.unknown_location) :
                location.getAddress();
        titleView.setText(title);

        // Every location row loads the same drawable; nothing here draws the message's
        // coordinates.
        ImageLoader.loadResourceId(imageView, R.drawable.im_location_bk, 13);
    }

    @Override
    public void onBodyClick(View view) {
        super.onBodyClick(view);
        LocationAttachment attachment = (LocationAttachment) message.getAttachment();
        // Passes the attachment's raw address, which may be empty, not the fallback title shown in
        // the row.
        LocationLauncher.startNavigation(
                context, attachment.getLatitude(), attachment.getLongitude(), attachment.getAddress());
    }
}
