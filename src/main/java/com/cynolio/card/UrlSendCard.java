/*
 * A send card for a link share: a header image is loaded from the url and the title is shown above
 * the member avatar strip.
 */
package com.cynolio.card;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynolio.ImageLoader;
import com.cynolio.R;
import com.cynolio.service.model.SelectionModel;

import java.util.List;
import java.util.Map;

public class UrlSendCard extends SendCardBase {

    public UrlSendCard(String title, String url, List<SelectionModel.SessionKey> members, Map<SelectionModel.SessionKey, SelectionModel.SelectionExtra> memberAvatars) {
        super(title, url, members, memberAvatars);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        // The layout must provide recycler_view, an ImageView icon and a title TextView.
        return inflater.inflate(R.layout.team_dialog_send_url, parent, false);
    }

    @Override
    public void bindView(View view) {
        // Fills the member strip before binding the header.
        super.bindView(view);
        ImageView imageView = view.findViewById(R.id.icon);
        TextView textView = view.findViewById(R.id.title);
        // The stored url is treated as an image address and loaded into the icon.
        ImageLoader.loadImage(imageView, getUrl());
        textView.setText(getTitle());
    }
}
