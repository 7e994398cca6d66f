/*
 * Shows a list of media files in a swipeable pager with a confirm button and a retake button, for
 * a caller that waits for a result. The caller gets here through launch or launchWithItems, which
 * put the list into the intent under "extra_image_items" and start this screen with request code
 * 1009. onCreate reads that same extra back and hands it to a SimplePreviewAdapter. Confirm sends
 * the unchanged list back with RESULT_OK. Retake only closes the screen.
 */
package com.cynolio.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.cynolio.imagepicker.adapter.PreviewPagerAdapter;
import com.cynolio.imagepicker.adapter.SimplePreviewAdapter;
import com.cynolio.imagepicker.view.ViewPagerFixed;
import com.cynolio.media.R;
import com.cynolio.model.MediaFile;

import java.util.ArrayList;
import java.util.List;

public class ImagePreviewRetakeActivity extends ImageBaseActivity implements View.OnClickListener {
    protected PreviewPagerAdapter adapter;
    protected ViewPagerFixed viewPager;

    protected ArrayList<MediaFile> images;
    private ImageView okButton;
    private ImageView retakeButton;

    public static void launch(Activity activity, MediaFile image) {
        List<MediaFile> images = new ArrayList<>(1);
        images.add(image);
        launchWithItems(activity, images);
    }

    public static void launchWithItems(Activity activity, List<MediaFile> items) {
        // copy the items into a serializable ArrayList for the intent
        ArrayList<MediaFile> images = new ArrayList<>(items.size());
        images.addAll(items);
        Intent intent = new Intent(activity, ImagePreviewRetakeActivity.class);
        // The start position is always 0, and onCreate never reads this extra; it jumps to page 0
        // directly.
        intent.putExtra("selected_image_position", 0);
        intent.putExtra("extra_image_items", images);
        // Request code 1009 is the value the caller must match in onActivityResult to pick up the
        // confirmed images.
        activity.startActivityForResult(intent, 1009);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview_retake);

        okButton = findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);
        retakeButton = findViewById(R.id.retake);
        retakeButton.setOnClickListener(this);

        // This is an unchecked cast that depends on launchWithItems having stored an ArrayList
        // under this exact key.
        images = (ArrayList<MediaFile>) getIntent().getSerializableExtra("extra_image_items");
        viewPager = findViewById(R.id.viewpager);
        adapter = new SimplePreviewAdapter(this, images);
        viewPager.setAdapter(adapter);
        //init the position
        viewPager.setCurrentItem(0, false);
    }

    @Override
    public void releaseOnPause() {
    }

    @Override
    public void releaseOnDestroy() {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btn_ok) {
            Intent intent = new Intent();
            // This returns the same list that arrived in the intent, because nothing on this
            // screen changes it.
            intent.putExtra("RESULT_EXTRA_CONFIRM_IMAGES", images);
            setResult(RESULT_OK, intent);
            finish();
        } else if (id == R.id.retake) {
            // No result is set here, so the caller sees the platform default RESULT_CANCELED and
            // can treat it as a retake.
            finish();
        }
    }
}
