package androidx.lifecycle;

import androidx.arch.core.executor.ArchTaskExecutor;

/**
 * The app's MediatorLiveData for streams of events: postValue loses no value. Each posted value is
 * set on the main thread in turn, where LiveData would keep only the last one posted before
 * the main thread runs.
 */
public class ExLiveData<T> extends MediatorLiveData<T> {

    @Override
    public void postValue(T value) {
        ArchTaskExecutor.getInstance().postToMainThread(() -> setValue(value));
    }
}
