/*
 * Builds a keyboard panel view in two steps, buildView and then the onPanelCreated hook, and
 * receives the TextListener that the panel's input goes to.
 */
package com.cynolio.common.keyboard.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class PanelFactory {

    /**
     * Being final keeps subclasses from skipping the hook.
     */
    public final View createPanel(LayoutInflater inflater, ViewGroup container) {
        View view = buildView(inflater, container);
        onPanelCreated(view);
        return view;
    }

    protected abstract void onPanelCreated(View view);

    protected abstract View buildView(LayoutInflater inflater, ViewGroup container);


    public abstract void setTextListener(TextListener textListener);

    public interface TextListener {
        void insertText(String text);
    }
}
