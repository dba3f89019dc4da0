/*
 * Launches the app's launcher screen under Robolectric and prints every visible text view in its
 * window. It then draws the window into a 1080×1920 PNG under target. The decor view is measured
 * and laid out by hand before drawing, because the bitmap needs a sized view tree. NATIVE graphics
 * mode makes the drawing produce real pixels.
 */
package com.jaldanor.inspect;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldanor.inspect.Activity.Main;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: launches the app as the launcher does, with the backend stand-in running, prints
 * the texts of the first screen's views and saves a picture of it to target/start.png.
 * Run with: mvn -q test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {
    @Test
    public void start() throws Exception {
        // The intent comes from the package manager, so the screen started is whichever activity
        // the manifest marks as the launcher rather than one named here.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Main main = start(Main.class, launcher);
        View root = main.getWindow().getDecorView();
        System.out.println("Screen: " + main.getClass().getName());
        print(root, "  ");
        // EXACTLY specs force the root to 1080×1920 whatever its children ask for. Layout then
        // places it at the origin with the same bounds, so draw fills the whole bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality argument of 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    /**
     * Walks the view tree depth first and prints each visible TextView, including subclasses such
     * as EditText and Button, with its text and its hint when one is set. The indent is passed
     * down unchanged, so every line gets the same two-space prefix. Only the view's own visibility
     * is checked, so a visible TextView inside a GONE parent is still printed.
     */
    private void print(View view, String indent) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            TextView text = (TextView) view;
            System.out.println(indent + view.getClass().getSimpleName() + ": \"" + text.getText()
                    + (text.getHint() != null ? "\" (hint \"" + text.getHint() + "\")" : "\""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
