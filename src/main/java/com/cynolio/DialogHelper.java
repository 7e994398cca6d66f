/*
 * Defines a dialog call that takes a host activity, title, content, two button labels and a
 * callback with one method per button.
 */
package com.cynolio;

import androidx.fragment.app.FragmentActivity;

public class DialogHelper {

    public void showDialog(FragmentActivity activity, String title, String content, String positiveButtonString,String negativeButtonString, DialogCallback callback){

    }

    public interface DialogCallback {
        public void onPositive();

        public void onNegative();
    }
}
