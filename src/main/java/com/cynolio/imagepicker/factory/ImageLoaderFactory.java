/*
 * Hands out a new PickerOptions object on every call to create.
 */
package com.cynolio.imagepicker.factory;

public class ImageLoaderFactory {
    public static PickerOptions create() {
        return new PickerOptions();
    }
}
