/*
 * Shows one announcement passed in the arguments: its text, or a placeholder string when the text
 * is empty, plus an attached image sized to the loaded bitmap. newInstance stores the announcement
 * under the data key that onViewCreated reads back. The image view is hidden when there is no
 * attachment. Otherwise its ratio is set from the bitmap once ImageLoader's callback delivers it.
 */
package com.cynolio.team.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynolio.ImageLoader;
import com.cynolio.R;
import com.cynolio.base.widget.RatioImage;
import com.cynolio.common.fragment.TitleBarFragment;
import com.cynolio.service.entity.Announcement;

public class TeamAnnounceDetailFragment extends TitleBarFragment{

    public static TeamAnnounceDetailFragment newInstance(Announcement announcement) {
        Bundle args = new Bundle();
        args.putSerializable("data", announcement);
        TeamAnnounceDetailFragment fragment = new TeamAnnounceDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.team_announce_detail, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView contentText = view.findViewById(R.id.content);
        RatioImage attachImage = view.findViewById(R.id.image_attach);

        Bundle args = getArguments();
        // Requires arguments as set by newInstance. If the data entry is missing, the views keep
        // their layout defaults.
        Announcement teamAnnouncement = (Announcement) args.getSerializable("data");
        if(null == teamAnnouncement){
            return;
        }

        contentText.setText(TextUtils.isEmpty(teamAnnouncement.getContent()) ? getString(R.string.no_set_team_announce) : teamAnnouncement.getContent());
        attachImage.setVisibility(TextUtils.isEmpty(teamAnnouncement.getAttach()) ? View.GONE :View.VISIBLE);

        // The callback resizes the view only when a bitmap actually arrives.
        ImageLoader.loadBitmapWithCallback(attachImage, teamAnnouncement.getAttach(), (Bitmap bitmap)->{
            updateImageSize(attachImage, bitmap);
        });

    }

    private static void updateImageSize(RatioImage image, Bitmap bitmap){
        if(null == bitmap){
            return;
        }
        // Passes the bitmap's own pixel width and height, for example 800 and 400, to the view. It
        // then requests a layout so the changed size gets measured.
        image.setWidthBasedRatio(bitmap.getWidth(), bitmap.getHeight());
        image.requestLayout();
    }
}
