/*
 * Runs under JUnit only to get a Robolectric app to look at: it asserts nothing and passes unless
 * setup, the search or the file write throws. Native graphics mode is what lets the decor view
 * draw real pixels into the bitmap.
 */
package com.dorberix.mytmuzik3;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

// The start: Robolectric, as the app's host, builds and shows MainActivity and saves the screen as target/screen.png.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // -Dsearch=WORDS types them into the search bar and presses the keyboard's search key
        if (System.getProperty("search") != null) {
            EditText text = (EditText) activity.findViewById(R.id.searchBar);
            text.setText(System.getProperty("search"));
            text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            // Each 20 ms of real sleep lets the server's answer arrive on its background thread,
            // and idle() then runs what it posted to the main looper; 100 rounds give the search
            // about 2 s, and the screen is captured whether or not results came.
            for (int i = 0; i < 100; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; createBitmap throws if either side is
        // 0.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // folder does not exist; PNG is lossless, so the quality of 100 is ignored.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
