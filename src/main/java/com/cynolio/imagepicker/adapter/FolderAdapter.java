/*
 * Backs a folder list view in which each row shows a folder's name, image count and cover
 * thumbnail. The row at selectedPosition gets a highlight background. Whenever setFolders runs,
 * the highlight is taken from ImagePickerManager's current folder index, so list and manager agree
 * after a rescan. Thumbnails load through the manager's ImageLoader at the grid column width.
 */
package com.cynolio.imagepicker.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynolio.imagepicker.ImageFileUtils;
import com.cynolio.imagepicker.ImagePickerManager;
import com.cynolio.imagepicker.video.ImageFolder;
import com.cynolio.media.R;

import java.util.ArrayList;
import java.util.List;

public class FolderAdapter extends BaseAdapter {

    private Activity activity;

    private List<ImageFolder> folders;

    private ImagePickerManager imagePickerManager;

    private int imageSize;

    private LayoutInflater inflater;
    private int selectedPosition = 0;

    public FolderAdapter(Activity activity, List<ImageFolder> folders) {

        this.activity = activity;

        // A non-empty list is kept by reference; null or empty gives a private empty list, so
        // getCount never sees null.
        if (folders != null && folders.size() > 0) {
            this.folders = folders;
        } else {
            this.folders = new ArrayList<>();
        }

        this.imagePickerManager = ImagePickerManager.getInstance();

        // Cover thumbnails are requested square, at the column width computed by ImageFileUtils.
        this.imageSize = ImageFileUtils.getColumnWidth(activity);

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setFolders(List<ImageFolder> folders) {

        if (folders != null && folders.size() > 0) {
            this.folders = folders;
        } else {
            // Clearing empties the held list itself, which may be a list an earlier caller passed
            // in.
            this.folders.clear();
        }

        // Syncs the highlight with the manager. This call notifies only if the position changed,
        // and the next line refreshes in any case.
        setSelectedPosition(imagePickerManager.getCurrentFolderIndex());

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public Object getItem(int i) {
        return getFolder(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public ImageFolder getFolder(int index) {
        return folders.get(index);
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        FolderViewHolder holder;

        if (view == null) {

            // The holder constructor stores itself as the new row's tag, which the else branch
            // reads back on reuse.
            view = inflater.inflate(R.layout.adapter_folder_list_item, viewGroup, false);

            holder = new FolderViewHolder(view);

        } else {
            holder = (FolderViewHolder) view.getTag();
        }

        ImageFolder imageFolder = getFolder(i);

        holder.folderName.setText(imageFolder.name);

        holder.imageCount.setText(activity.getString(R.string.folder_image_count, imageFolder.images.size()));

        // Assumes every folder has a non-null cover media file.
        imagePickerManager.getImageLoader().display(activity, imageFolder.cover.getFilePath(), holder.cover, imageSize, imageSize);

        // Every row sets its background, because a recycled row may still carry the highlight from
        // another position.
        if (selectedPosition == i) {
            view.setBackgroundResource(R.color.color_f1f1f2);
        } else {
            view.setBackgroundResource(R.color.white);
        }

        return view;
    }

    public void setSelectedPosition(int position) {
        // The same position returns early to skip a needless redraw.
        if (selectedPosition == position) {
            return;
        }
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }


    private static class FolderViewHolder {

        public FolderViewHolder(View convertView) {

            cover = (ImageView) convertView.findViewById(R.id.iv_cover);
            folderName = (TextView) convertView.findViewById(R.id.tv_folder_name);
            imageCount = (TextView) convertView.findViewById(R.id.tv_image_count);
            convertView.setTag(this);
        }

        ImageView cover;
        TextView folderName;
        TextView imageCount;
    }
}
