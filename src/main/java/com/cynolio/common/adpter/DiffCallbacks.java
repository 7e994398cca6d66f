/*
 * DiffUtil callbacks that compare two lists. ListDiffCallback reports sizes, treating a null list
 * as empty, and looks up items without throwing. EqualityDiffCallback matches items with equals
 * and reports every matched pair as unchanged, so DiffUtil produces only inserts, removals and
 * moves, never change updates.
 */
package com.cynolio.common.adpter;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

public class DiffCallbacks {
    public static abstract class ListDiffCallback<T> extends DiffUtil.Callback {
        private final List<T> oldList;
        private final List<T> newList;

        public ListDiffCallback(List<T> oldList, List<T> newList) {
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public int getOldListSize() {
            return oldList == null ? 0 : oldList.size();
        }

        @Override
        public int getNewListSize() {
            return newList == null ? 0 : newList.size();
        }

        protected T getOldItem(int position) {
            // Any exception, such as a null list or an index out of range, yields null instead.
            try {
                return oldList.get(position);
            } catch (Exception e) {
                return null;
            }
        }

        protected T getNewItem(int position) {
            try {
                return newList.get(position);
            } catch (Exception e) {
                return null;
            }
        }
    }


    public static class EqualityDiffCallback<T> extends ListDiffCallback<T> {

        public EqualityDiffCallback(List<T> oldList, List<T> newList) {
            super(oldList, newList);
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            T oldItem = getOldItem(oldItemPosition);
            T newItem = getNewItem(newItemPosition);
            // Two nulls match, and equals is called only on a non-null old item.
            return (oldItem == newItem || oldItem != null && oldItem.equals(newItem));
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            // Changes inside an equal item therefore never cause a rebind.
            return true;
        }
    }
}
