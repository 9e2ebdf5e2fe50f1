/*
 * Stand-in for PhotoPicker's PhotoPickerActivity (me.iwf.photopicker), which no package registry
 * serves. It lists the image files in the device's Pictures and DCIM folders with a check box each,
 * lets at most the intent's photo count be checked, and on Done returns RESULT_OK with the chosen
 * paths in the ArrayList<String> extra SELECTED_PHOTOS. It has no camera.
 */
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import me.iwf.photopicker.utils.PhotoPickerIntent;

public class PhotoPickerActivity extends Activity {

    public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";

    private final ArrayList<String> selectedPhotos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int maxCount = getIntent().getIntExtra(PhotoPickerIntent.EXTRA_MAX_COUNT, 9);

        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        Button done = new Button(this);
        done.setText("Done");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putStringArrayListExtra(KEY_SELECTED_PHOTOS, selectedPhotos);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        list.addView(done);

        ArrayList<File> photos = new ArrayList<>();
        collectImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), photos);
        collectImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), photos);
        for (final File photo : photos) {
            CheckBox box = new CheckBox(this);
            box.setText(photo.getName());
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    if (!checked) {
                        selectedPhotos.remove(photo.getAbsolutePath());
                    } else if (selectedPhotos.size() < maxCount) {
                        selectedPhotos.add(photo.getAbsolutePath());
                    } else {
                        button.setChecked(false);
                        Toast.makeText(PhotoPickerActivity.this, "You can pick " + maxCount + " photos at most", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            list.addView(box);
        }

        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(list);
        setContentView(scrollView);
    }

    private static void collectImages(File folder, ArrayList<File> photos) {
        File[] files = folder == null ? null : folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                collectImages(file, photos);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                photos.add(file);
            }
        }
    }
}
