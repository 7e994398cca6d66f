/*
 * Shows a bottom sheet list built up by the caller before display: a title row, selectable rows
 * and a trailing cancel row, drawn through a RecyclerView with one view holder per row kind.
 * Entries live in one lazily created list that the add methods fill, and the adapter receives that
 * same list, so later changes appear once the adapter is notified. List setup and show() both run
 * moveCancelToEnd, which removes one cancel entry and appends a fresh one at the bottom. Item rows
 * pick their rounded corners by comparing their position with the count minus that trailing cancel
 * row.
 */
package com.cynolio.common.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.cynolio.common.R;
import com.cynolio.common.adpter.BaseRecyclerAdapter;
import com.cynolio.common.adpter.BaseViewHolder;
import com.cynolio.common.adpter.OnItemClickListener;
import com.cynolio.common.adpter.ViewHolderFactory;

import java.util.ArrayList;
import java.util.List;

public class ActionSheetDialog extends BottomSheetDialog {

    private RecyclerView recyclerView;
    /**
     * Created on the first add and null until then, which clear() and moveCancelToEnd check for.
     * The adapter is given this same list object.
     */
    private List<ActionSheetItem> items;
    private OnItemClickListener<ActionSheetItem> itemClickListener;

    public ActionSheetDialog(@NonNull Context context) {
        super(context, R.style.ActionSheetDialogStyle);
    }

    public ActionSheetDialog(@NonNull Context context, int theme) {
        super(context, theme);
    }

    protected ActionSheetDialog(@NonNull Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * A title is stored as an entry whose type is -1 (ActionSheetItem.TYPE_TITLE), so getItemType
     * renders it with the title holder.
     */
    public void addTitle( String title){
        addEntry(new ActionSheetItem(-1, title));
    }

    /**
     * Only empties the list; a dialog already on screen is not redrawn until the adapter is
     * notified, as show() does.
     */
    public void clear() {
        if (items != null) {
            items.clear();
        }
    }
    /**
     * The id becomes the entry's type, so ids -1 and -2 match the title and cancel markers and are
     * rendered as those rows.
     */
    public void addItem(int id, String text) {
        addEntry(new ActionSheetItem(id, text));
    }

    /**
     * The extra string is kept in tag for the click listener to read back; it is not displayed.
     */
    public  void addItemWithExtra(int id, String text, String extra){
        ActionSheetItem item = new ActionSheetItem(id, text);
        item.tag = extra;
        addEntry(item);
    }

    /**
     * Finds the first entry whose type equals id and replaces its text and tag in place, keeping
     * its color and position; with no match the entry is appended. The loop reads items directly,
     * so an earlier add or show must already have created the list.
     */
    public void updateOrAddItem(int id, String text, String extra){
        ActionSheetItem newItem = new ActionSheetItem(id,text);
        newItem.tag = extra;
        boolean hasThisItem = false;
        for (ActionSheetItem item : items) {
            if (item.type == newItem.type) {
                item.text = newItem.text;
                item.tag = newItem.tag;
                hasThisItem = true;
                break;
            }
        }
        if (!hasThisItem) {
            items.add(newItem);
        }
    }

    /**
     * color is a color resource id, resolved through Resources when the row binds, not an ARGB
     * value.
     */
    public void addItemWithColor(int id, String text, int color){
        addEntry(new ActionSheetItem(id, text, color));
    }

    private void addEntry(ActionSheetItem entry) {
        if (items == null) {
            items = new ArrayList<>();
        }
        items.add(entry);
    }

    public void setItemClickListener(OnItemClickListener<ActionSheetItem> listener) {
        itemClickListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setupList needs the RecyclerView found by findViews, so these steps run in this order
        // before super.onCreate.
        setContentView(R.layout.action_sheet);
        findViews();
        setupList();
        super.onCreate(savedInstanceState);
    }

    private void findViews(){
        recyclerView = findViewById(R.id.action_list);
    }

    /**
     * moveCancelToEnd runs before the adapter is built, and because it always adds an entry, items
     * is non-null by the time the adapter receives it.
     */
    private void setupList(){
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        moveCancelToEnd();
        BaseRecyclerAdapter adapter = new BaseRecyclerAdapter(items, itemClickListener);
        adapter.setFactory(new ViewHolderFactory<ActionSheetItem>(){
            @Override
            public BaseViewHolder onCreateHolder(ViewGroup viewGroup, int type) {
                // The view types handled here are the adapter's own small constants, not the
                // negative entry markers that getItemType maps from.
                switch (type){
                    case TYPE_TITLE:
                        return new TitleViewHolder(viewGroup);
                    case TYPE_CANCEL:
                        return new CancelViewHolder(viewGroup);
                    default:
                        return new ItemViewHolder(viewGroup);
                }
            }

            // Maps an entry's type to a view type: -1 becomes the title row, -2 the cancel row,
            // and any other value a normal item row. Example: addItem(5, ...) yields TYPE_ITEM.
            @Override
            public int getItemType(ActionSheetItem item, int position) {
                if(item.type == ActionSheetItem.TYPE_TITLE) return TYPE_TITLE;
                if(item.type == ActionSheetItem.TYPE_CANCEL) return TYPE_CANCEL;
                return TYPE_ITEM;
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Row model: type carries the caller id or one of the negative markers, color a color resource
     * id, and tag an optional caller value.
     */
    public static final class ActionSheetItem {
        public static final int TYPE_TITLE = -1;
        public static final int TYPE_CANCEL = -2;
        public int type;
        public String text;
        public int color;
        public Object tag;

        public static final int DEFAULT_COLOR = R.color.color_222222;

        public ActionSheetItem(int type, String text) {
            this(type, text, DEFAULT_COLOR);
        }

        public ActionSheetItem(int type, String text, int color) {
            this.type = type;
            this.text = text;
            this.color = color;
        }
    }

    /**
     * Adapter view types, kept apart from ActionSheetItem's negative entry markers.
     */
    private final static int TYPE_TITLE = 0;
    private final static int TYPE_CANCEL = 1;
    private final static int TYPE_ITEM = 2;

    /**
     * Removes the first cancel entry if there is one and appends a new one with the localized
     * cancel text, so the cancel row ends up last even when items were added after it.
     */
    public void moveCancelToEnd(){
        if(items != null){
            for (ActionSheetItem cancelItem: items){
                if(cancelItem.type == ActionSheetItem.TYPE_CANCEL){
                    // Breaking right after the remove stops the for-each before its iterator can
                    // detect the change and throw ConcurrentModificationException.
                    items.remove(cancelItem);
                    break;
                }
            }
        }
        addEntry(new ActionSheetItem(ActionSheetItem.TYPE_CANCEL, getContext().getString(R.string.cancel)));
    }

    @Override
    public void show() {
        // On first use super.show() creates the dialog and runs onCreate, so recyclerView is set
        // before the next lines use it.
        super.show();
        // Items added between shows are moved above the cancel row again, and then the whole list
        // is redrawn.
        moveCancelToEnd();
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    private final class ItemViewHolder extends BaseViewHolder {

        private TextView titleText;
        private View splitLine;

        public ItemViewHolder(ViewGroup parent) {
            super(parent, R.layout.action_sheet_item);
        }

        @Override
        public void initViews() {
            titleText = itemView.findViewById(R.id.action_text);
            splitLine = itemView.findViewById(R.id.split_line);
        }

        protected void bind(ActionSheetItem item) {
            // Row corners depend on where the row sits relative to the cancel row, which
            // moveCancelToEnd keeps last.
            if (isFirst()) {
                // A count of 2 means this row plus the cancel row, so the single row takes all
                // four corners and hides its divider.
                if(adapter.getItemCount() == 2){
                    // 只有一个元素
                    titleText.setBackgroundResource(R.drawable.white_round_box_13dp_shape_selector);
                    splitLine.setVisibility( View.GONE);
                } else {
                    // 第一个元素
                    titleText.setBackgroundResource(R.drawable.white_top_round_box_13dp_shape_selector);
                    splitLine.setVisibility( View.VISIBLE);
                }
            } else {
                splitLine.setVisibility( View.VISIBLE);
                // count - 2 is the position just above the cancel row; with four entries (three
                // items plus cancel), position 2 gets the bottom-rounded background.
                if (getPosition() == adapter.getItemCount() - 2) {
                    // 最后一个元素
                    titleText.setBackgroundResource(R.drawable.white_bottom_round_box_13dp_shape_selector);
                } else {
                    titleText.setBackgroundResource(R.drawable.white_middle_item_selector);
                }
            }
            // Resolves item.color as a color resource id before applying it.
            titleText.setTextColor(itemView.getContext().getResources().getColor(item.color));
            titleText.setText(item.text);
        }
        @Override
        protected void onBind(Object o) {
            bind((ActionSheetItem) o);
        }
    }

    private final class TitleViewHolder extends BaseViewHolder {
        private TextView titleText;

        public TitleViewHolder(ViewGroup parent) {
            super(parent, R.layout.action_sheet_title);
        }

        @Override
        public void initViews() {
            titleText = itemView.findViewById(R.id.action_text);
        }

        protected void bind(ActionSheetItem item) {
            titleText.setText(item.text);
        }

        @Override
        protected void onBind(Object o) {
            bind((ActionSheetItem) o);
        }
    }

    private final class CancelViewHolder extends BaseViewHolder {
        private TextView titleText;

        public CancelViewHolder(ViewGroup parent) {
            super(parent, R.layout.action_sheet_cancel);
        }

        @Override
        public void initViews() {
            titleText = itemView.findViewById(R.id.action_text);
        }

        protected void bind(ActionSheetItem item) {
            titleText.setText(item.text);
        }

        @Override
        protected void onBind(Object o) {
            bind((ActionSheetItem) o);
        }
    }
}
