package com.alvavik.rackmonthpicker.a;

import androidx.appcompat.app.d_2;

/**
 * Cancel listener; the alertDialog argument is passed through as given.
 */
public interface b_2 {
  void onCancel(d_2 alertDialog);
}
