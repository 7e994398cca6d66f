/*
 * Shows a pinned copy of the nearest header-type row over a RecyclerView, drawn by its own view
 * holder inside the given container. attach records every adapter position whose type the matcher
 * accepts, and records them again after each adapter change. Each scroll and each change then
 * calls updatePin, which picks forward or reverse handling. ensurePinView creates the pinned
 * holder once and reuses it; later updates change only its data, Y position and visibility. attach
 * does nothing unless the adapter is a TypedItemAdapter and the layout manager is a
 * LinearLayoutManager.
 */
package com.cynolio.common.adpter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedList;
import java.util.List;

public class StickyHeaderHelper {
    private static final String TAG = "PinOverlayHelper";
    private final int viewType;
    /**
     * Y position in container pixels where the pinned view's top is placed; a header whose top
     * reaches this line counts as passed.
     */
    private int topOffset;
    private final ItemTypeMatcher typeMatcher;
    private ViewGroup container;
    private BaseViewHolder overlay;
    /**
     * Adapter positions of header rows in ascending order, rebuilt by collectPinPositions; the
     * forward logic relies on this order when it reads the first and last entries.
     */
    private List<Integer> pinnedPositions = new LinkedList<>();
    private final boolean reverseLayout;

    public StickyHeaderHelper(int viewType, ItemTypeMatcher typeMatcher, ViewGroup container, boolean reverseLayout) {
        this.viewType = viewType;
        this.typeMatcher = typeMatcher;
        this.container = container;
        this.reverseLayout = reverseLayout;
    }

    public void attach(RecyclerView recyclerView) {
        if (recyclerView.getAdapter() instanceof TypedItemAdapter
                && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final TypedItemAdapter adapter = (TypedItemAdapter) recyclerView.getAdapter();
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            // Positions are collected again before the pin is updated, because any adapter change
            // can move header rows.
            adapter.registerAdapterDataObserver(new SimpleDataObserver() {
                @Override
                public void onChanged() {
                    collectPinPositions(adapter);
                    updatePin(adapter, layoutManager);
                }
            });
            // First collection of header positions; the pin itself is first shown or hidden on the
            // next scroll or data change.
            collectPinPositions(adapter);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    updatePin(adapter, layoutManager);
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }
            });
        }
    }

    private void updatePin(TypedItemAdapter adapter, LinearLayoutManager layoutManager) {
        if(this.reverseLayout){
            updatePinReverse(adapter, layoutManager);
        }else{
            updatePinForward(adapter, layoutManager);
        }
    }

    private void hidePin() {
        if (overlay != null) {
            overlay.itemView.setVisibility(View.GONE);
            onPinVisibilityChanged(View.GONE);
        }
    }

    private boolean isPinVisible() {
        return overlay != null && overlay.itemView.getVisibility() == View.VISIBLE;
    }

    private void updatePinForward(TypedItemAdapter adapter, LinearLayoutManager layoutManager) {
        final int firstVisiblePos = layoutManager.findFirstVisibleItemPosition();
        final int lastVisiblePos = layoutManager.findLastVisibleItemPosition();
        int pinPos = -1;
        if (pinnedPositions.size() == 0 || firstVisiblePos == -1) {
            hidePin();
            return;
        }

        // If the last recorded header is at or beyond the current item count, the positions no
        // longer match the adapter, so the pin is hidden instead of reading past the end.
        if (pinnedPositions.get(pinnedPositions.size() - 1) >= adapter.getItemCount()) {
            hidePin();
            return;
        }
        // When every visible row lies before the first header, there is no section to pin yet.
        if (lastVisiblePos < pinnedPositions.get(0)) {
            hidePin();
            return;
        }

        // Shift the pinned view up while the next header is pushing into it.
        int offset = 0;
        // Walks the visible header rows from the top. A header whose top has reached topOffset, or
        // that has no laid-out view, becomes the candidate. The first header still below topOffset
        // ends the walk, and if it lies within one pin height it pushes the pin up by the overlap.
        // For example, topOffset 0, pin height 40 and next header top 25 give offset -15.
        for (int pos = firstVisiblePos; pos <= lastVisiblePos; pos++) {
            if (!typeMatcher.isTypeEqual(this.viewType, adapter.getItemViewType(pos), pos)) {
                continue;
            }
            View view = layoutManager.findViewByPosition(pos);
            if (view == null) {
                pinPos = pos;
                continue;
            }
            int viewTop = view.getTop();
            if (viewTop <= topOffset) {
                pinPos = pos;
                continue;
            }
            if (isPinVisible()) {
                int pinHeight = overlay.itemView.getMeasuredHeight();
                if (viewTop < topOffset + pinHeight) {
                    offset = viewTop - (topOffset + pinHeight);
                    break;
                }
            }
            break;
        }

        // If no visible header has passed the top, fall back to the last recorded header at or
        // before the first visible position, which is the header of the section the top row
        // belongs to.
        if (pinPos == -1) {
            for (int p : this.pinnedPositions) {
                if (p > firstVisiblePos) {
                    break;
                }
                pinPos = p;
            }
        }
        if (pinPos == -1) {
            hidePin();
            return;
        }

        ensurePinView(adapter);

        if (overlay != null) {
            // The pinned holder is bound again with the chosen header's data, so its content
            // follows the scroll.
            overlay.setData(((TypedItem) adapter.getItem(pinPos)).getData());
            int y = topOffset + offset;
            overlay.itemView.setY(y);
            overlay.itemView.setVisibility(View.VISIBLE);
            onPinVisibilityChanged(View.VISIBLE);
        }
    }

    private void updatePinReverse(TypedItemAdapter adapter, LinearLayoutManager layoutManager) {
        final int firstVisiblePos = layoutManager.findFirstVisibleItemPosition();
        final int lastVisiblePos = layoutManager.findLastVisibleItemPosition();
        if (pinnedPositions.size() == 0 || firstVisiblePos == -1) {
            hidePin();
            return;
        }
        // In reverse layout the pin always shows the last recorded header; it is hidden only while
        // position 0 or no position is first visible.
        int pinPos = pinnedPositions.get(pinnedPositions.size()-1);
        if(firstVisiblePos<=0){
            hidePin();
            return;
        }

        ensurePinView(adapter);

        if (overlay != null) {
            overlay.setData(((TypedItem) adapter.getItem(pinPos)).getData());
            overlay.itemView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks every adapter position, so each adapter change costs time in proportion to the item
     * count.
     */
    private void collectPinPositions(TypedItemAdapter adapter) {
        pinnedPositions.clear();
        final int itemCount = adapter.getItemCount();
        for (int i = 0; i < itemCount; i++) {
            int itemType = adapter.getItemViewType(i);
            if (typeMatcher.isTypeEqual(this.viewType, itemType, i)) {
                pinnedPositions.add(i);
            }
        }
    }

    /**
     * Creates the holder once with the pinned view type and adds it to the container. If its view
     * has no measured width yet, a layout is requested so that getMeasuredHeight can later give a
     * real value for the push-up offset.
     */
    private void ensurePinView(TypedItemAdapter adapter) {
        if (overlay == null) {
            overlay = (BaseViewHolder) adapter.createViewHolder(container, viewType);
            container.addView(overlay.itemView);
            overlay.initViews();
        }
        if (overlay.itemView.getMeasuredWidth() == 0) {
            overlay.itemView.requestLayout();
        }
    }

    /**
     * Hook called with View.GONE or View.VISIBLE on forward updates and from hidePin; it can be
     * called again with the same value.
     */
    protected void onPinVisibilityChanged(int visibility) {

    }

    public void setTopOffset(int topOffset) {
        this.topOffset = topOffset;
    }

    /**
     * Decides whether the item at a position counts as a pinned header; it receives the helper's
     * viewType, the item's view type and the position.
     */
    public interface ItemTypeMatcher {
        boolean isTypeEqual(int type, int itemType, int position);
    }
}
