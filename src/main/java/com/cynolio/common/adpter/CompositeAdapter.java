/*
 * Joins several SubAdapters into one RecyclerView list. It walks them in array order and skips
 * hidden ones to turn a global position into a sub-adapter and a local position within it. Each
 * view type packs the sub-adapter's array index into the high 16 bits and that sub-adapter's own
 * type into the low 16 bits, and the internal factory unpacks them to ask the right sub-adapter
 * for a holder. Clicks from the base adapter's shared listeners are routed the same way, so each
 * SubAdapter's listener receives a local position. Counts are read from the sub-adapters on every
 * call and never cached, while the base items list stays empty.
 */
package com.cynolio.common.adpter;

import android.view.View;
import android.view.ViewGroup;

public class CompositeAdapter extends BaseRecyclerAdapter {

    private final SubAdapter[] adapters;

    /**
     * Builds the array pre, then adapter, then subsequent, where either array may be null; for
     * example, 2 pre and 1 subsequent give length 4 with adapter at index 2.
     */
    protected static SubAdapter[] prependAdapter(SubAdapter adapter, SubAdapter[] preAdapters, SubAdapter[] subsequentAdapters) {
        int count = 1 + ((preAdapters != null) ? preAdapters.length : 0) +
                ((subsequentAdapters != null) ? subsequentAdapters.length : 0);

        SubAdapter[] result = new SubAdapter[count];
        int index = 0;

        if (preAdapters != null) {
            System.arraycopy(preAdapters, 0, result, 0, preAdapters.length);
            index += preAdapters.length;
        }
        result[index++] = adapter;
        if (subsequentAdapters != null) {
            System.arraycopy(subsequentAdapters, 0, result, index, subsequentAdapters.length);
        }
        return result;
    }


    /**
     * Builds the array pre, then middle, then subsequent; any null array adds nothing.
     */
    protected static SubAdapter[] mergeAdapters(SubAdapter[] middleAdapters, SubAdapter[] preAdapters, SubAdapter[] subsequentAdapters) {
        int count = ((middleAdapters != null) ? middleAdapters.length : 0) +
                ((preAdapters != null) ? preAdapters.length : 0) +
                ((subsequentAdapters != null) ? subsequentAdapters.length : 0);

        SubAdapter[] result = new SubAdapter[count];
        int index = 0;

        if (preAdapters != null) {
            System.arraycopy(preAdapters, 0, result, 0, preAdapters.length);
            index += preAdapters.length;
        }
        if (middleAdapters != null) {
            System.arraycopy(middleAdapters, 0, result, index, middleAdapters.length);
            index += middleAdapters.length;
        }
        if (subsequentAdapters != null) {
            System.arraycopy(subsequentAdapters, 0, result, index, subsequentAdapters.length);
        }
        return result;
    }


    public CompositeAdapter(SubAdapter... adapters) {
        // Passing null gives the base an empty list, which this class never fills.
        super(null);

        // Calls super directly because the final override below ignores listeners; this routing
        // listener is the only one the base adapter ever gets.
        super.setItemListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position, Object item) {
                dispatchClick(false, itemView, position, item);
            }

            @Override
            public boolean onItemLongClick(View itemView, int position, Object item) {
                return dispatchLongClick(itemView, position, item);
            }
        });
        this.adapters = adapters;

        setFactory(new ViewHolderFactory() {
            @Override
            public int getItemType(Object item, int position) {
                // Never used for layout, because getItemViewType is overridden below.
                return 0;
            }

            @Override
            public BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
                // high 16 bits: sub-adapter index, low 16 bits: its own view type
                int src = viewType >> 16;
                // For example, viewType 0x00020005 gives sub-adapter 2 and local type 5.
                int itemType = viewType & 0xFFFF;

                // Arithmetic shift keeps the sign, so NO_POSITION (-1) unpacks to src -1 and
                // yields a null holder here.
                if (src < 0 || src >= adapters.length) return null;

                return adapters[src].createHolder(parent, itemType);
            }
        });
    }

    @Override
    public void bindItem(BaseViewHolder holder, int position) {
        for (SubAdapter adapter : adapters) {
            if (adapter.hidden) continue;
            int count = adapter.getCount();
            // Example: counts 3 (hidden), 2 and 4 with global position 4; the hidden adapter is
            // skipped, 4 is not below 2 so the position becomes 2, and 2 is below 4, so the third
            // adapter binds local position 2.
            if (position < count) {
                adapter.onBind((ItemViewHolder) holder, position);
                setClickListeners(holder);
                return;
            } else {
                position -= count;
            }
        }
        super.bindItem(holder, position);
    }

    @Override
    public final int getItemCount() {
        // Hidden sub-adapters add zero, so a setVisible change shows up at the next notification.
        int total = 0;
        for (SubAdapter adapter : adapters) {
            if (!adapter.hidden) {
                total += adapter.getCount();
            }
        }
        return total;
    }


    @Override
    public final int getItemViewType(int position) {
        for (int i = 0; i < adapters.length; i++) {
            SubAdapter adapter = adapters[i];
            if (adapter.hidden) continue;

            int count = adapter.getCount();
            if (position < count) {
                int src = i << 16;
                // Local types must fit in 16 bits; higher bits are dropped, so local types 1 and
                // 0x10001 would share one view type.
                int itemType = adapter.getItemType(position) & 0xFFFF;
                return src | itemType;
            } else {
                position -= count;
            }
        }
        return SubAdapter.NO_POSITION;
    }

    @Override
    protected final Object getItem(int position) {
        for (SubAdapter adapter : adapters) {
            if (adapter.hidden) continue;
            int count = adapter.getCount();
            if (position < count) {
                return adapter.getItem(position);
            } else {
                position -= count;
            }
        }
        return null;
    }

    /**
     * Returns the global position of the adapter's first row, or -1 when the adapter is hidden or
     * not in the array.
     */
    protected final int getOffset(SubAdapter adapter) {
        int offset = 0;
        for (SubAdapter subAdapter : adapters) {
            if (subAdapter.hidden) continue;
            if (subAdapter == adapter) {
                return offset;
            } else {
                offset += subAdapter.getCount();
            }
        }
        return -1;
    }

    /**
     * The constructor's listener always passes false here; long clicks go through
     * dispatchLongClick so that their result can be returned.
     */
    private void dispatchClick(boolean isLongClick, View itemView, int position, Object data) {
        for (SubAdapter adapter : adapters) {
            if (adapter.hidden) continue;
            int count = adapter.getCount();
            if (position < count) {
                adapter.dispatchClick(isLongClick, itemView, position, data);
                break;
            } else {
                position -= count;
            }
        }
    }

    private boolean dispatchLongClick(View itemView, int position, Object data) {
        for (SubAdapter adapter : adapters) {
            if (adapter.hidden) continue;
            int count = adapter.getCount();
            if (position < count) {
                // The listener gets the local position, and a missing listener reports the long
                // click as not consumed.
                return adapter.listener != null && adapter.listener.onItemLongClick(itemView, position, data);
            }
            position -= count;
        }
        return false;
    }


    /**
     * Final and empty so that the routing listener installed in the constructor cannot be
     * replaced; per-section listeners go through SubAdapter.setListener.
     */
    @Override
    public final void setItemListener(OnItemClickListener listener) {
        // do nothing
    }

    /**
     * VH: the holder type that the sub-adapter creates.
     */
    public static abstract class SubAdapter<T, VH extends ItemViewHolder<T>> {
        /**
         * Returned by getItemViewType for a position beyond every visible sub-adapter.
         */
        protected static final int NO_POSITION = -1;
        private OnItemClickListener listener;
        /**
         * Starts false; a hidden sub-adapter contributes no rows, types, items or clicks.
         */
        private boolean hidden;

        public SubAdapter() {
            this(null);
        }

        public SubAdapter(OnItemClickListener listener) {
            this.listener = listener;
        }

        public abstract int getCount();

        public abstract int getItemType(int position);

        public abstract T getItem(int position);

        public abstract ItemViewHolder<T> createHolder(ViewGroup parent, int type);

        /**
         * Receives the local position; bindHolder is the helper that passes an item to the holder
         * through bindData.
         */
        public abstract void onBind(ItemViewHolder<T> holder, int position);

        protected void bindHolder(ItemViewHolder<T> holder, T item) {
            holder.bindData(item);
        }

        public boolean isEmpty() {
            return getCount() == 0;
        }

        public final void setListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        public final void setVisible(boolean visible) {
            // The composite only sees this change after it is notified.
            hidden = !visible;
        }

        private void dispatchClick(boolean isLongClick, View itemView, int position, Object data) {
            if (listener == null) return;

            if (isLongClick) {
                listener.onItemLongClick(itemView, position, data);
            } else {
                listener.onItemClick(itemView, position, data);
            }
        }
    }
}
