/*
 * Relays activity results to observers that are registered by key. The owning activity pushes each
 * result into one shared LiveData through dispatchResult. Each observeResult call attaches a new
 * wrapper of that LiveData under its key, so callers receive results without overriding
 * onActivityResult.
 */
package com.cynolio.common.activity;

import android.content.Intent;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.cynolio.base.livedata.LiveDataHelper;

import java.util.HashMap;
import java.util.Map;

public final class ActivityResultStore {

    private MutableLiveData<ActivityResult> resultLiveData = new MutableLiveData<>();

    private Map<String, LiveData<? super ActivityResult>> observers = new HashMap<>();

    /**
     * Uses setValue, so it must run on the main thread, as onActivityResult does.
     */
    final void dispatchResult(int requestCode, int resultCode, Intent intent) {
        resultLiveData.setValue(new ActivityResult(requestCode, resultCode, intent));
    }

    @MainThread
    public void observeResult(String key, @NonNull LifecycleOwner lifecycleOwner, @NonNull Observer<? super ActivityResult> observer) {
        LiveData live = this.observers.get(key);
        // Registering the same key again first drops this owner's observers on the old wrapper, so
        // that owner does not stay attached to both wrappers.
        if (live != null) {
            live.removeObservers(lifecycleOwner);
        }
        live = LiveDataHelper.skipInitial((LiveData) resultLiveData);
        observers.put(key, live);
        live.observe(lifecycleOwner, observer);
    }

    public static class ActivityResult {
        private int requestCode;
        private int resultCode;
        private Intent data;

        public ActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }

        public int requestCode() {
            return requestCode;
        }

        public int resultCode() {
            return resultCode;
        }

        public Intent data() {
            return data;
        }
    }
}
