/*
 * Provides a Lifecycle driven only by explicit calls: the constructor creates a LifecycleRegistry
 * owned by this object, setCurrentState forwards each requested state to it, and getLifecycle
 * exposes it so observers react to those changes.
 */
package com.cynolio.base.livedata;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

/**
 * A LifecycleOwner whose state is set by hand; it starts in the CREATED state.
 */
public class LifecycleOwnerBase implements LifecycleOwner {

    private LifecycleRegistry lifecycleRegistry;

    public LifecycleOwnerBase() {
        this.lifecycleRegistry = new LifecycleRegistry(this);
        // Moves the new registry past its initial state.
        this.lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
    }

    @MainThread
    public void setCurrentState(@NonNull Lifecycle.State state) {
        this.lifecycleRegistry.setCurrentState(state);
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

}
