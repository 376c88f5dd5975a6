package com.android.gallery3d.filtershow;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * Stand-in for the Gallery app's photo editor (AOSP Gallery2 is a whole other program): shows the
 * image whose Uri it was given, full screen when asked with "launch-fullscreen". It edits nothing,
 * so a caller waiting for a result gets RESULT_CANCELED.
 */
public class FilterShowActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("launch-fullscreen", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setImageURI(getIntent().getData());
        setContentView(image);
    }
}
