/*
 * Holds process-wide state for one picking session: the active PickerOptions, the scanned folders
 * with the current folder, the ordered selection and the selection listeners. Screens read
 * configuration through the delegate getters, each of which reads the current config, so a later
 * setConfig is seen by every caller. Callers ask validateSelection first, which returns a message
 * to show or null when the item may be added. setSelected then changes the selection and calls
 * each listener. reset clears listeners, folders, selection and the folder index, and keeps
 * config, output file and the stored current folder.
 */
package com.cynolio.imagepicker;

import android.content.Context;
import android.graphics.Bitmap;

import com.cynolio.imagepicker.factory.ImageLoaderFactory;
import com.cynolio.imagepicker.factory.PickerOptions;
import com.cynolio.imagepicker.loader.ImageLoader;
import com.cynolio.imagepicker.video.ImageFolder;
import com.cynolio.imagepicker.view.CropImageView;
import com.cynolio.media.R;
import com.cynolio.model.MediaFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ImagePickerManager {
    public static final String TAG = "b";

    /**
     * Created lazily by getInstance under a class lock and shared by every screen of the picker.
     */
    private static ImagePickerManager instance;
    private File outputFile;
    public Bitmap bitmap;

    /**
     * Kept in selection order; getSelectedIndex numbers items by this order.
     */
    private ArrayList<MediaFile> selectedImages = new ArrayList<>();
    private List<ImageFolder> folders;

    /**
     * Index into folders; currentFolder holds the folder object that was at this index when the
     * index was last set.
     */
    private int currentFolderIndex = 0;
    private ImageFolder currentFolder = null;

    private PickerOptions config;
    private List<OnSelectionChangeListener> listeners;

    private ImagePickerManager() {

        // Starts with the factory's default options until setConfig replaces them.
        config = ImageLoaderFactory.create();

    }


    public static ImagePickerManager getInstance() {
        if (instance == null) {

            synchronized (ImagePickerManager.class) {

                if (instance == null) {
                    instance = new ImagePickerManager();
                }

            }

        }

        return instance;
    }

    public File getOutputFile() {
        return outputFile;
    }

    public void setOutputFile(File cropCacheFile) {
        this.outputFile = cropCacheFile;
    }

    public List<ImageFolder> getFolders() {
        return folders;
    }

    public void setFolders(List<ImageFolder> folders) {

        // The new list is stored first, so a reset to index 0 in checkFolderChange picks its
        // folder from the new list.
        this.folders = folders;

        checkFolderChange(folders);
    }

    private void checkFolderChange(List<ImageFolder> folders) {
        int index = getCurrentFolderIndex();

        // Index 0 needs no check and keeps the stored folder object.
        if (index == 0) return;

        ImageFolder previous = this.getCurrentFolder();
        // If the new list is too short for the old index, the result is null, which differs from
        // any non-null stored folder and so also resets the index.
        ImageFolder current = folders != null && folders.size() > index ? folders.get(index) : null;

        // Objects.equals uses ImageFolder's equals; when another folder now sits at the same
        // index, the index drops to 0.
        if (!Objects.equals(previous, current)) {
            setCurrentFolderIndex(0);
        }

    }

    public int getCurrentFolderIndex() {
        return currentFolderIndex;
    }

    public ImageFolder getCurrentFolder() {
        return currentFolder;
    }

    public void setCurrentFolderIndex(int folderIndex) {
        this.currentFolderIndex = folderIndex;

        // An index past the end, or a missing folder list, still stores the index but clears
        // currentFolder; a negative index makes folders.get throw.
        if (folders != null && folders.size() > folderIndex) {
            this.currentFolder = folders.get(folderIndex);
        } else {
            this.currentFolder = null;
        }

    }

    public ArrayList<MediaFile> getCurrentFolderImages() {
        // Requires a folder list and an index within it; otherwise this throws.
        return folders.get(this.currentFolderIndex).images;
    }

    public boolean isSelected(MediaFile item) {

        return getSelectedImages().contains(item);
    }

    public int getSelectedIndex(MediaFile item) {
        // Positions are counted from 1. Example: with selection [a, b], item b returns 2. An
        // unknown item leaves the counter at 3, past the size of 2, so 0 is returned. An empty
        // selection also gives 0.
        int selectedIndex = 1;

        for (MediaFile selected : getSelectedImages()) {
            if (selected.equals(item))
                return selectedIndex;
            selectedIndex++;
        }

        return selectedIndex > getSelectedImages().size() ? 0 : selectedIndex;

    }

    public boolean isAllSelected(List<MediaFile> images) {
        // True for an empty images list, since containsAll of nothing holds.
        return getSelectedImages().containsAll(images);
    }

    public long getSelectedTotalSize() {
        long totalSize = 0;

        for (MediaFile item : getSelectedImages()) {

            // Sums the reported sizes into a long, so the total of many large files does not
            // overflow an int.
            totalSize += item.getSize();

        }

        return totalSize;
    }

    public int getSelectedCount() {
        return getSelectedImages().size();
    }

    public boolean hasRemainingSlots() {
        return getRemainingCount() > 0;

    }

    public boolean isOverMinCount() {
        // Strictly greater: with a minimum of 1, a single selected item gives false.
        return getSelectedCount() > getMinCount();
    }

    public int getRemainingCount() {
        // Goes negative if the maximum is lowered below the current selection size;
        // hasRemainingSlots is then false.
        return getMaxCount() - getSelectedImages().size();

    }

    public void clearSelection() {
        if (getSelectedImages() != null) {
            getSelectedImages().clear();
        }
    }

    public void reset() {

        if (listeners != null) {
            listeners.clear();
            listeners = null;
        }

        if (folders != null) {
            folders.clear();
            folders = null;
        }

        if (getSelectedImages() != null) {
            getSelectedImages().clear();
        }

        currentFolderIndex = 0;

    }

    public PickerOptions getConfig() {
        return this.config;
    }

    public void setConfig(PickerOptions config) {
        // validate runs before the field is replaced, so if it throws, the previous options stay
        // active.
        config.validate();
        this.config = config;
    }

    public boolean isCropEnabled() {
        return getConfig().isEnableCrop();
    }

    public ArrayList<MediaFile> getSelectedImages() {
        return this.selectedImages;
    }

    public boolean isShowCamera() {
        return getConfig().isShowCamera();
    }

    public boolean isSingleSelect() {
        return getConfig().isSingleSelect();
    }

    public int getMaxCount() {
        return getConfig().getMaxCount();
    }

    public int getMinCount() {
        return getConfig().getMinCount();
    }

    public boolean isShowGif() {
        return getConfig().isShowGif();
    }

    public boolean isShowCameraInGrid() {
        return getConfig().isShowCameraInGrid();
    }

    public boolean isEnableCrop() {
        return getConfig().isEnableCrop();
    }

    public boolean isFreeCrop() {
        return getConfig().isFreeCrop();
    }

    public int getCropWidth() {
        return getConfig().getCropWidth();
    }

    public int getCropHeight() {
        return getConfig().getCropHeight();
    }

    public int getOutputWidth() {
        return getConfig().getOutputWidth();
    }

    public int getOutputHeight() {
        return getConfig().getOutputHeight();
    }

    public ImageLoader getImageLoader() {
        return getConfig().getImageLoader();
    }

    public CropImageView.CropMode getCropMode() {
        return getConfig().getCropMode();
    }

    public File createOutputFile(Context ctx) {
        return getConfig().createOutputFile(ctx);
    }


    public boolean isCompressEnabled() {
        return getConfig().isCompressEnabled();
    }

    public String getCameraPath() {
        return getConfig().getCameraPath();
    }

    public PickerOptions.MediaType getCropStyle() {
        return getConfig().getCropStyle();
    }

    public boolean isPreviewEnabled() {
        return getConfig().isPreviewEnabled();
    }

    public boolean isMultiSelect() {
        return getConfig().isMultiSelect();
    }


    public String validateSelection(Context ctx, MediaFile item) {

        // Capacity is checked before any type rule, so a full selection always gives the
        // maximum-count message.
        if (!hasRemainingSlots()) {
            return ctx.getString(R.string.choose_max_num, getMaxCount());
        }


        // In video-only mode only the upper bound is tested; the mixing and lower-bound rules
        // below are skipped.
        if (getConfig().isVideoOnly()) {
            if (item.isVideo() && item.getLastModified() > getConfig().getVideoMaxDuration() * 1000) {
                return ctx.getString(R.string.choose_video_duration_max_tip, getConfig().getVideoMaxDuration());
            }
            return null;
        }

        // Any video already selected marks this as a video selection; containsPhotos is true only
        // for a non-empty selection with no video.
        boolean containsVideo = false;
        for (MediaFile image : getSelectedImages()) {
            if (image.isVideo()) {
                containsVideo = true;
                break;
            }
        }
        boolean containsPhotos = containsVideo == false && getSelectedImages().size() > 0;

        // Once a video is selected, nothing more can join: another video gets the one-video limit
        // and a photo gets the mixing message. A video added to photos also gets the mixing
        // message.
        if (containsVideo && item.isVideo()) {
            return ctx.getString(R.string.choose_max_num_video, 1);
        } else if (containsVideo && !item.isVideo()) {
            return ctx.getString(R.string.choose_video_photo);
        } else if (containsPhotos && item.isVideo()) {
            return ctx.getString(R.string.choose_video_photo);
        } else if (item.isVideo() && item.getLastModified() < getConfig().getVideoMinDuration() * 1000) {
            return ctx.getString(R.string.choose_video_duration_min_tip);
        } else if (item.isVideo() && item.getLastModified() > getConfig().getVideoMaxDuration() * 1000) {
            return ctx.getString(R.string.choose_video_duration_max_tip, getConfig().getVideoMaxDuration());
        }

        // null means the item may be selected.
        return null;
    }



    public interface OnSelectionChangeListener {
        void onSelectionChanged(MediaFile media, boolean isSelect);
    }

    public void addListener(OnSelectionChangeListener listener) {

        // The list is created on the first add and dropped again by reset.
        if (listeners == null) {
            listeners = new ArrayList<>();
        }

        listeners.add(listener);
    }

    public void removeListener(OnSelectionChangeListener listener) {

        if (listeners == null) {
            return;
        }

        listeners.remove(listener);
    }


    /**
     * 添加或删除图片
     */
    public void setSelected(MediaFile image, boolean isSelected) {

        if (isSelected) {
            // An item already present is not added again, so the selection never holds duplicates;
            // removal drops the first equal item.
            if (!getSelectedImages().contains(image)) {
                getSelectedImages().add(image);
            }
        } else {
            getSelectedImages().remove(image);
        }

        // Listeners are called even when the selection did not change.
        notifyListeners(image, isSelected);
    }

    private void notifyListeners(MediaFile media, boolean isSelected) {

        if (listeners == null) {
            return;
        }

        // The list is iterated directly, so a listener must not add or remove listeners from
        // inside its callback.
        for (OnSelectionChangeListener listener : listeners) {
            listener.onSelectionChanged(media, isSelected);
        }
    }

}
