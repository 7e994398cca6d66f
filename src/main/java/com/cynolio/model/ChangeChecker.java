/*
 * Decides, for a value of type T, whether a SelectionModel already selects it, refuses it, or
 * takes it now. valueToState turns a non-null value into a selection key, and a null value becomes
 * an EmptyKey. When select succeeds, valueToExtra may attach extra data under that key.
 */
package com.cynolio.model;

import androidx.arch.core.util.Function;

import com.cynolio.service.model.SelectionModel;

/**
 * 选取状态检查
 */
public final class ChangeChecker<T> {

    /**
     * Applied only to non-null values; the key it returns decides all three checks.
     */
    private final Function<T, SelectionModel.SelectionKey> valueToState;

    /**
     * May be null, in which case applyIfAccepted stores no extra.
     */
    private final Function<T, SelectionModel.SelectionExtra> valueToExtra;


    public ChangeChecker(Function<T, SelectionModel.SelectionKey> valueToState,
                         Function<T, SelectionModel.SelectionExtra> valueToExtra) {
        this.valueToState = valueToState;
        this.valueToExtra = valueToExtra;
    }


    public final boolean accepts(SelectionModel selectionModel, T value) {
        SelectionModel.SelectionKey state = value != null ? valueToState.apply(value) : new SelectionModel.EmptyKey();
        // An empty key is never counted as selected, whatever the model holds.
        return !state.isEmpty() && selectionModel.isSelected(state);
    }


    public final boolean rejects(SelectionModel selectionModel, T value) {
        SelectionModel.SelectionKey state = value != null ? valueToState.apply(value) : new SelectionModel.EmptyKey();
        return !state.isEmpty() && !selectionModel.canSelect(state);
    }


    public final boolean applyIfAccepted(SelectionModel selectionModel, T value) {
        SelectionModel.SelectionKey state = value != null ? valueToState.apply(value) : new SelectionModel.EmptyKey();
        // Unlike accepts and rejects, this passes the empty key to select as well. putExtra runs
        // only when select returns true and the mapped extra is non-null.
        if (selectionModel.select(state)) {
            SelectionModel.SelectionExtra stored = valueToExtra != null ? valueToExtra.apply(value) : null;
            if (stored != null) {
                selectionModel.putExtra(state, stored);
            }
            return true;
        }
        return false;
    }
}
