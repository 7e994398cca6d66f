/*
 * Callback interface with one method receiving year, month, maxDate, selectedMonth and
 * selectedMonthName.
 */
package com.alvavik.rackmonthpicker.a;

public interface a_2 {
  void onDateMonth(int year, int month, int maxDate, int selectedMonth, String selectedMonthName);

  }
