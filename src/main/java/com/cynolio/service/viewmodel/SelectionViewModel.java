/*
 * Holds the contact picked on a selection screen together with a state LiveData. Code here sets
 * the state only through markDone, and the selection is a plain field with no LiveData behind it.
 */
package com.cynolio.service.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ExLiveData;
import androidx.lifecycle.MediatorLiveData;

import com.cynolio.service.entity.ContactInfo;

public class SelectionViewModel extends BaseViewModel {

    public static interface SelectionState {
        int STATE_IDLE = 0x00;
        int STATE_LOADING = 0x01;
        int STATE_DONE = 0x02;
        int STATE_ERROR = 0x03;
    }

    // status, see -> SelectionState
    MediatorLiveData<Integer> stateLive;

    private ContactInfo selected;

    public SelectionViewModel(@NonNull Application application) {
        super(application);

        // Declared as MediatorLiveData but built as ExLiveData; it has no value until markDone
        // sets STATE_DONE.
        stateLive = new ExLiveData<>();
    }

    public MediatorLiveData<Integer> getStateLive() {
        return stateLive;
    }

    public void markDone() {
        // setValue must run on the main thread.
        stateLive.setValue(SelectionState.STATE_DONE);
    }

    public void setSelected(ContactInfo info) {
        this.selected = info;
    }

    public ContactInfo getSelected() {
        return selected;
    }
}
