/*
 * A dialog offering eight choices, "none" plus 1 to 7. A tap reports the choice's index (0–7) to a
 * callback, marks only that row as selected and closes the dialog. The content view is built and
 * its listeners are bound inside `onCreate`, before the superclass runs. The static `show` method
 * is the entry point: it creates the dialog, applies the cancel options and callback, and displays
 * it.
 */
package com.cynolio.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.AlertDialog;

import com.cynolio.R;

public class SnapSelectDialog extends AlertDialog {

    private TextView title;
    private TextView snapNone;
    private TextView snap1;
    private TextView snap2;
    private TextView snap3;
    private TextView snap4;
    private TextView snap5;
    private TextView snap6;
    private TextView snap7;
    /**
     * When null, a tap still updates the selection and dismisses, but nothing is reported.
     */
    private ResultCallback resultCallback;
    /**
     * Array order matches the reported type, so `snapViews[i]` is the row that reports i.
     */
    private View[] snapViews;

    public void setResultCallback(ResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    protected SnapSelectDialog(@NonNull Context context) {
        this(context, R.style.CommonDialogStyle);
    }

    protected SnapSelectDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected SnapSelectDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // `setView` runs before `AlertDialog`'s own `onCreate` builds its layout, so the custom
        // content is already in place at that point.
        setupContent();
        setupExtras();
        super.onCreate(savedInstanceState);
    }

    private void setupContent() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View content = inflateContent(inflater);
        setView(content);
        bindListeners();
    }

    @NonNull
    private View inflateContent(LayoutInflater inflater) {
        // Inflated with a null parent, so `layout_` attributes on the XML root are not applied.
        View content = inflater.inflate(R.layout.dialog_snap_layout, null);
        title = content.findViewById(R.id.title);
        snapNone = content.findViewById(R.id.snap_none);
        snap1 = content.findViewById(R.id.snap_1);
        snap2 = content.findViewById(R.id.snap_2);
        snap3 = content.findViewById(R.id.snap_3);
        snap4 = content.findViewById(R.id.snap_4);
        snap5 = content.findViewById(R.id.snap_5);
        snap6 = content.findViewById(R.id.snap_6);
        snap7 = content.findViewById(R.id.snap_7);
        snapViews = new View[]{snapNone, snap1, snap2, snap3, snap4, snap5, snap6, snap7};
        return content;
    }

    private void bindListeners() {
        snapNone.setOnClickListener((View v) -> onSnapNoneClick(v));
        snap1.setOnClickListener(v -> onSnap1Click(v));
        snap2.setOnClickListener(v -> onSnap2Click(v));
        snap3.setOnClickListener(v -> onSnap3Click(v));
        snap4.setOnClickListener(v -> onSnap4Click(v));
        snap5.setOnClickListener(v -> onSnap5Click(v));
        snap6.setOnClickListener(v -> onSnap6Click(v));
        snap7.setOnClickListener(v -> onSnap7Click(v));
    }

    /**
     * Each handler passes a fixed type together with its own row, keeping the code in line with
     * the `snapViews` order.
     */
    private void onSnapNoneClick(View v) {
        selectSnap(0, snapNone);
    }

    private void onSnap1Click(View v) {
        selectSnap(1, snap1);
    }

    private void onSnap2Click(View v) {
        selectSnap(2, snap2);
    }

    private void onSnap3Click(View v) {
        selectSnap(3, snap3);
    }

    private void onSnap4Click(View v) {
        selectSnap(4, snap4);
    }

    private void onSnap5Click(View v) {
        selectSnap(5, snap5);
    }

    private void onSnap6Click(View v) {
        selectSnap(6, snap6);
    }

    private void onSnap7Click(View v) {
        selectSnap(7, snap7);
    }

    /**
     * Example: tapping `snap3` calls `result(3)`, selects `snap3`, deselects the other seven rows,
     * then dismisses. The selection lives only in this instance, and `show` creates a new one each
     * time.
     */
    private void selectSnap(int type, View v) {
        if (resultCallback != null) {
            resultCallback.result(type);
        }

        for (View snap : snapViews) {
            if (snap == v) {
                snap.setSelected(true);
            } else {
                snap.setSelected(false);
            }
        }
        this.dismiss();
    }

    /**
     * Receives 0 for "none" or 1–7 for the numbered choices.
     */
    public interface ResultCallback {
        void result(int type);
    }

    /**
     * The constructors are protected, so this is how other callers get a dialog. It uses the
     * `CommonDialogStyle` theme and returns the shown dialog so the caller can dismiss it.
     */
    public static SnapSelectDialog show(Context context, boolean cancelable, boolean canceledOnTouchOutside, ResultCallback resultCallback) {
        SnapSelectDialog alertDialog = new SnapSelectDialog(context);
        alertDialog.setCancelable(cancelable);
        alertDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        alertDialog.setResultCallback(resultCallback);
        alertDialog.show();
        return alertDialog;
    }

    private void setupExtras() {

    }
}
