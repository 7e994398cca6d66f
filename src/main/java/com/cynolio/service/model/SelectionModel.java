/*
 * Holds a picker's selection state: an ordered list of keys and a map of extras per key. The
 * ActionParams given at construction decide the mode. With params it is multi mode: toggles are
 * capped, the params' fixed keys are locked, and changes post to multiChanges. Without params it
 * is single mode: each select replaces the previous one and posts to singleChanges. The LiveData
 * fields are transient and rebuilt in readObject, so observers must re-subscribe after
 * deserialization.
 */
package com.cynolio.service.model;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.cynolio.service.entity.msg.SessionType;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectionModel implements Serializable {

    /**
     * These signals carry only null values; observers react to the notification itself and then
     * read getSelectedList.
     */
    private transient MutableLiveData<Object> multiChanges = new MutableLiveData<>();
    private transient MutableLiveData<Object> singleChanges = new MutableLiveData<>();

    /**
     * This receives the params' text when a multi-mode toggle hits the cap, and only when that
     * text is non-empty.
     */
    private transient MutableLiveData<String> errorMessage = new MutableLiveData<>();

    /**
     * The list keeps insertion order. Membership uses each key's equals, so keys of different
     * classes with the same id count as distinct.
     */
    private final List<SelectionKey> selected = new ArrayList<>();

    /**
     * Extras are never removed when a key is deselected, so this map can hold entries for keys
     * that are no longer selected.
     */
    private final Map<SelectionKey, SelectionExtra> extras = new HashMap<>();

    private final ActionRequest.ActionParams params;

    /**
     * This is derived once from params != null. Every multi-mode branch relies on it to keep
     * params non-null before dereferencing it.
     */
    private final boolean multi;

    /**
     * EMPTY's isEmpty() is true, so toggleKey rejects it. EmptyKey does not override equals, so it
     * only equals itself.
     */
    public static final SelectionKey EMPTY = new EmptyKey();

    public SelectionModel(ActionRequest.ActionParams params) {
        this.params = params;
        this.multi = params != null;
    }

    /**
     * Default deserialization leaves the transient LiveData fields null, so fresh instances are
     * created here. Observers of the pre-serialization object are not carried over.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        multiChanges = new MutableLiveData<>();
        singleChanges = new MutableLiveData<>();
        errorMessage = new MutableLiveData<>();
    }

    public final LiveData<Object> getMultiChanges() {
        //noinspection ConstantConditions
        return multiChanges;
    }

    public final LiveData<Object> getSingleChanges() {
        //noinspection ConstantConditions
        return singleChanges;
    }

    public final LiveData<String> getErrorMessage() {
        //noinspection ConstantConditions
        return errorMessage;
    }

    public final boolean isMulti() {
        return multi;
    }

    /**
     * This returns a copy, so callers may change it without affecting the selection.
     */
    public final List<SelectionKey> getSelectedList() {
        return new ArrayList<>(selected);
    }

    /**
     * In single mode every key can be selected. In multi mode, keys in the params' fixed list are
     * refused.
     */
    public final boolean canSelect(SelectionKey key) {
        return !multi || params.excludesKey(key);
    }

    /**
     * In multi mode, fixed keys count as selected even though they are never in the selected list.
     */
    public final boolean isSelected(SelectionKey key) {
        return selected.contains(key) || (multi && params.containsKey(key));
    }

    /**
     * select and deselect both route to toggleKey, so either call adds an unselected key and, in
     * multi mode, removes a selected one.
     */
    public final boolean select(SelectionKey key) {
        return toggleKey(key);
    }

    public final boolean deselect(SelectionKey key) {
        return toggleKey(key);
    }

    public final void putExtra(SelectionKey key, SelectionExtra extra) {
        extras.put(key, extra);
    }

    public final SelectionExtra getExtra(SelectionKey key) {
        return extras.get(key);
    }

    /**
     * This returns the live map rather than a copy, so changes made through it alter the model.
     */
    public Map<SelectionKey, SelectionExtra> getExtras() {
        return extras;
    }

    /**
     * This posts to singleChanges, not multiChanges, once the count reaches getSecondCode(), which
     * is the first ActionParams constructor argument. In single mode it does nothing.
     */
    public final void notifyIfFull() {
        if (multi && selected.size() >= params.getSecondCode()) {
            singleChanges.postValue(null);
        }
    }

    /**
     * This returns true when the selection changed and false when the toggle was refused.
     */
    private boolean toggleKey(SelectionKey key) {
        // An EmptyKey, or a UidKey with uid 0, is ignored without posting any signal.
        if (key.isEmpty()) return false;
        if (multi) {
            // Fixed keys cannot be toggled, so they stay locked as selected.
            if (!params.excludesKey(key)) {
                return false;
            }
            if (selected.contains(key)) {
                selected.remove(key);
            } else if (selected.size() == params.getFirstCode()) {
                String message = params.getText();
                if (!TextUtils.isEmpty(message)) {
                    errorMessage.postValue(message);
                }
                return false;
            } else {
                selected.add(key);
            }
            // A single post after the add or remove covers both cases. The refused case returned
            // earlier without posting.
            multiChanges.postValue(null);
        } else {
            // Single mode keeps at most one key, and re-selecting the same key still posts a
            // change.
            selected.clear();
            selected.add(key);
            //noinspection ConstantConditions
            singleChanges.postValue(null);
        }
        return true;
    }

    public static final class SelectionExtra implements Serializable {
        public String label;
        public String name;
        public String[] options;

        public SelectionExtra(String label, String name) {
            //noinspection ConstantConditions
            this(label, name, null);
        }

        public SelectionExtra(String label, String name, String[] options) {
            this.label = label;
            this.name = name;
            this.options = options;
        }

        public String getLabel() {
            return label;
        }

        public String getName() {
            return name;
        }

        public String[] getOptions() {
            return options;
        }

        /**
         * label, name, then the options, in that order
         */
        public String[] getValues() {
            // For example, label "A", name "B" and options {"x","y"} give ["A","B","x","y"]. With
            // null options the result has length 2.
            int n = options != null ? options.length : 0;
            String[] values = new String[2 + n];
            values[0] = label;
            values[1] = name;
            if (n > 0) {
                System.arraycopy(options, 0, values, 2, n);
            }
            return values;
        }
    }

    /**
     * Implementations supply emptiness and an id. Equality is defined per subclass and requires
     * the same runtime class.
     */
    public static abstract class SelectionKey implements Serializable {
        public static SelectionKey of(long uid) {
            return new UidKey(uid);
        }

        /**
         * uids must be non-null. Each element is unboxed for of(long), so a null element throws
         * NullPointerException.
         */
        public static List<SelectionKey> ofList(List<Long> uids) {
            List<SelectionKey> ret = new ArrayList<>(uids.size());
            for (Long uid : uids) {
                ret.add(of(uid));
            }
            return ret;
        }

        public abstract boolean isEmpty();

        public abstract long getId();
    }

    public static class EmptyKey extends SelectionKey {

        @Override
        public boolean isEmpty() {
            return true;
        }

        @Override
        public long getId() {
            return 0;
        }
    }

    public static class UidKey extends SelectionKey {

        private final long uid;

        private UidKey(long uid) {
            this.uid = uid;
        }

        @Override
        public boolean isEmpty() {
            // uid 0 marks the key as empty, so toggleKey ignores it.
            return uid == 0;
        }

        @Override
        public long getId() {
            return uid;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            UidKey uidKey = (UidKey) o;

            return uid == uidKey.uid;
        }

        @Override
        public int hashCode() {
            // This folds the 64-bit uid into 32 bits the same way Long.hashCode does, which keeps
            // it consistent with equals.
            return (int) (uid ^ (uid >>> 32));
        }
    }

    public static class SessionKey extends SelectionKey {
        private final long uid;
        private final SessionType sessionType;

        public SessionKey(long uid, SessionType sessionType) {
            this.uid = uid;
            this.sessionType = sessionType;
        }

        @Override
        public boolean isEmpty() {
            // A SessionKey is never empty, even when uid is 0, so toggleKey always accepts it.
            return false;
        }

        @Override
        public long getId() {
            return uid;
        }

        public SessionType getSessionType() {
            return sessionType;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            SessionKey that = (SessionKey) o;

            // Two keys with the same uid but different session types are different selections.
            return uid == that.uid && sessionType == that.sessionType;
        }

        @Override
        public int hashCode() {
            return (int) (uid ^ (uid >>> 32)) * 31 + (sessionType != null ? sessionType.hashCode() : 0);
        }
    }

}
