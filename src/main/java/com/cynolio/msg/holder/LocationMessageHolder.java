/*
 * Shows a sent location message. bind shows the attachment's address, or a fallback string when it
 * is empty, over a fixed background image. A body click starts navigation with the attachment's
 * latitude, longitude and address.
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
 * 地理位置 Holder
 */

public class LocationMessageHolder extends OwnMessageHolder {

    private ImageView iconView;
    private TextView titleView;
    private View contentView;

    public LocationMessageHolder(ViewGroup root, SessionViewModel callback) {
        super(root, R.layout.im_message_right_location_item, callback);
    }

    @Override
    public void initViews() {
        super.initViews();
        iconView = findView(R.id.message_item_image);
        titleView = findView(R.id.message_item_title);
        contentView = findView(R.id.message_item_content);
    }

    @Override
    protected void bind(Message2 item) {
        super.bind(item);
        LocationAttachment locInfo = item.getAttachment();
        String addressText = locInfo.getAddress();
        // A null or empty address falls back to the unknown_location string resource.
        if ( TextUtils.isEmpty(addressText) ) {
            addressText = context.getString(R.string.unknown_location);
        }
        // Only the display text gets the fallback; the attachment itself is left unchanged.
        titleView.setText(addressText);
        // 加载 location_bk 图片
        ImageLoader.loadResourceId(iconView, R.drawable.im_location_bk, 13 );
    }

    @Override
    public void onBodyClick(View v) {
        super.onBodyClick(v);
        LocationAttachment locInfo = message.getAttachment();
        // The raw address is passed, so navigation may receive an empty address even though the
        // title showed the fallback.
        LocationLauncher.startNavigation(context, locInfo.getLatitude(), locInfo.getLongitude(), locInfo.getAddress());
    }
}
