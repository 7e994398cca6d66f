/*
 * Callback interface whose one method receives an AlertDialog from onCancel.
 */
package com.alvavik.rackmonthpicker.a;

import androidx.appcompat.app.AlertDialog;

public interface b_2 {
  void onCancel(AlertDialog alertDialog);
}
