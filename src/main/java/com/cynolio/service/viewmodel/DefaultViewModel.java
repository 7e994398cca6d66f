/*
 * A concrete BaseViewModel with no extra state, for screens that need only the inherited session
 * getters.
 */
package com.cynolio.service.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;

public class DefaultViewModel extends BaseViewModel {

    public DefaultViewModel(@NonNull Application application) {
        super(application);
    }
}
