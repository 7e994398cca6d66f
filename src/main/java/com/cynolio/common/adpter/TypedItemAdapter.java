/*
 * An adapter whose list holds TypedItems: the factory picks each row's view type from the item's
 * stored type, while holders are bound with the wrapped data only. Its add, insert, clear and
 * remove methods change the list without notifying RecyclerView, so callers must send a
 * notification afterwards.
 */
package com.cynolio.common.adpter;

import java.util.ArrayList;
import java.util.Iterator;

public class TypedItemAdapter extends BaseRecyclerAdapter<TypedItem> {

    public TypedItemAdapter() {
        super(new ArrayList<>());
    }

    public TypedItemAdapter(OnItemClickListener itemListener) {
        super(new ArrayList<>(), itemListener);
    }

    @Override
    public void bindItem(BaseViewHolder holder, int position) {
        // Holders receive getData rather than the TypedItem, so the stored type never reaches
        // them.
        holder.setData(items.get(position).getData());
        setClickListeners(holder);
    }

    public void clear() {
        items.clear();
    }

    public void addTyped(int type, Object item) {
        items.add(new TypedItem<Object>(type, item));
    }

    public void insertTyped(int type, Object item, int position) {
        // The position must lie between 0 and the current size, as List.add requires.
        items.add(position, new TypedItem<Object>(type, item));
    }

    @Override
    public final int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public final int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public void removeAllByType(int type) {
        removeByType(type, false);
    }

    public void removeFirstByType(int type) {
        removeByType(type, true);
    }

    private void removeByType(int type, boolean onlyFirst) {
        // Removing through the iterator avoids a ConcurrentModificationException while scanning.
        Iterator<TypedItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            TypedItem item = iterator.next();
            if (item.getType() != type) continue;
            iterator.remove();
            // In first-only mode the scan stops after the earliest match.
            if (onlyFirst) return;
        }
    }
}
