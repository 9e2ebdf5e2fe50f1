/*
 * Stand-in for PhotoPicker's PhotoPickerIntent (me.iwf.photopicker), which no package registry
 * serves: it only puts the picker's options into the intent that starts PhotoPickerActivity.
 */
package me.iwf.photopicker.utils;

import android.content.Intent;

public class PhotoPickerIntent {

    public static final String EXTRA_MAX_COUNT = "MAX_COUNT";
    public static final String EXTRA_SHOW_CAMERA = "SHOW_CAMERA";

    public static void setPhotoCount(Intent intent, int photoCount) {
        intent.putExtra(EXTRA_MAX_COUNT, photoCount);
    }

    public static void setShowCamera(Intent intent, boolean showCamera) {
        intent.putExtra(EXTRA_SHOW_CAMERA, showCamera);
    }
}
