/*
 * Sub-adapter that shows at most one placeholder row, such as a loading or empty-search message,
 * inside a composite list. It starts hidden with a count of 0, and setVisible2 switches between 0
 * and 1 rows. The factories pick the layout and the message resource, and the holder applies the
 * message when its views are set up.
 */
package com.cynolio.team.list;

import android.view.ViewGroup;
import android.widget.TextView;

import com.cynolio.R;
import com.cynolio.common.adpter.CompositeAdapter;
import com.cynolio.common.adpter.ItemViewHolder;

public class EmptyLoadAdapter extends CompositeAdapter.SubAdapter<Void, EmptyLoadAdapter.EmptyLoadViewHolder> {

    private static final int TYPE_EMPTY = 0;

    private final int layoutRes;
    private final int textResId;
    private boolean visible;

    public static EmptyLoadAdapter createLoad(int textResId) {
        return new EmptyLoadAdapter(R.layout.item_empty_load, textResId);
    }

    /**
     * Type 1 picks item_empty_load1, any type of 2 or more picks item_empty_load2, and 0 or
     * negative types fall back to item_empty_load.
     */
    public static EmptyLoadAdapter createLoad(int type, int textResId) {
        int layoutRes;
        if (type == 1) {
            layoutRes = R.layout.item_empty_load1;
        } else if (type >= 2) {
            layoutRes = R.layout.item_empty_load2;
        } else {
            layoutRes = R.layout.item_empty_load;
        }
        return new EmptyLoadAdapter(layoutRes, textResId);
    }


    public static EmptyLoadAdapter createSearchEmpty() {
        // A text resource of 0 means initViews keeps the layout's own text.
        return new EmptyLoadAdapter(R.layout.item_empty_search, 0);
    }

    private EmptyLoadAdapter(int layoutRes, int textResId) {
        this.layoutRes = layoutRes;
        this.textResId = textResId;
    }


    public final void setVisible2(boolean visible) {
        this.visible = visible;
    }

    @Override
    public ItemViewHolder<Void> createHolder(ViewGroup parent, int type) {
        // Only type 0 gets a holder; any other type gets null.
        return type == TYPE_EMPTY ? new EmptyLoadViewHolder(parent, layoutRes).withTextResId(textResId) : null;
    }

    @Override
    public Void getItem(int position) {
        return null;
    }

    @Override
    public int getCount() {
        // The visible flag is the adapter's only state: false gives no rows, true gives one.
        return visible ? 1 : 0;
    }

    @Override
    public void onBind(ItemViewHolder holder, int position) {
        // The placeholder has nothing to show per bind, so it is given null.
        holder.bindData(null);
    }

    @Override
    public int getItemType(int position) {
        // Any position other than 0 is typed -1, for which createHolder returns null.
        return position == 0 ? TYPE_EMPTY : -1;
    }

    public class EmptyLoadViewHolder extends ItemViewHolder<Void> {

        public TextView textView;
        private int textResId;

        EmptyLoadViewHolder(ViewGroup parent, int layoutResId) {
            super(parent, layoutResId);
        }

        EmptyLoadViewHolder withTextResId(int textResId) {
            this.textResId = textResId;
            return this;
        }

        @Override
        public void initViews() {
            textView = findView(R.id.textView);
            // 0 means no message was given, so the text from the layout stays in place.
            if (textResId != 0) {
                textView.setText(textResId);
            }
        }

        @Override
        protected void onBind(Void o) {

        }
    }

}
