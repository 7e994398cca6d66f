/*
 * Wraps one LiveData so observers can be attached in a chain: of builds the wrapper, and observe
 * and observeForever register each observer on that LiveData and return the same wrapper.
 */
package com.cynolio.base.livedata;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

/**
 * Wraps a LiveData so that observers can be attached in a chain.
 */
public class LiveDataObserver<T> {

    private final LiveData<T> liveData;

    private LiveDataObserver(LiveData<T> liveData) {
        this.liveData = liveData;
    }

    @MainThread
    public LiveDataObserver<T> observe(@NonNull LifecycleOwner lifecycleOwner, @NonNull Observer<T> observer) {
        liveData.observe(lifecycleOwner, observer);
        return this;
    }

    @MainThread
    public LiveDataObserver<T> observeForever(@NonNull Observer<T> observer) {
        // Observers added here ignore any lifecycle, so they stay registered until removed via
        // getLiveData().removeObserver.
        liveData.observeForever(observer);
        return this;
    }

    public LiveData<T> getLiveData() {
        return liveData;
    }

    public static <T> LiveDataObserver<T> of(LiveData<T> liveData) {
        return new LiveDataObserver<>(liveData);
    }
}
