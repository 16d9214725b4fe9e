/*
 * Holds one smoke test that takes MainActivity through its full Robolectric lifecycle and then
 * dumps the visible view tree. printTexts walks the decor view depth-first, and a screenshot is
 * written only when real graphics are active.
 */
package com.dorbevik.linksoft;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorbevik.linksoft.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start under its host (README): Robolectric launches MainActivity, the texts shown
 * are printed and, where the machine draws (native graphics), target/screen.png is saved. Its
 * name keeps it out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // setup() takes the activity through create, start and resume until it is visible, so the
        // decor view exists before it is read.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        if (ShadowView.useRealGraphics()) {
            // The bitmap takes the decor view's laid-out size, and ARGB_8888 keeps full colour and
            // alpha.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/screen.png");
            // try-with-resources closes the stream even if compress throws. The relative target
            // directory must already exist, or FileOutputStream fails.
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen saved: " + png.getAbsolutePath());
        }
    }

    private static void printTexts(View view) {
        // An invisible or gone view is skipped together with its whole subtree, so hidden texts
        // never print.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and EditTexts are TextViews too, so they print under their own class name, for
        // example "[Button] OK".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
