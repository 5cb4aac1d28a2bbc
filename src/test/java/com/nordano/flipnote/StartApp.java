/*
 * Launches MainActivity as the launcher would, after registering the schedule service with the
 * host. It then prints every visible text in the window, reports whether the ad banner is shown
 * and draws the laid-out window into a bitmap. printTexts walks the view tree depth-first and
 * stops at any view that is not visible.
 */
package com.nordano.flipnote;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric, its host here, as the phone's launcher would:
 * mvn -B -q test -Dtest=StartApp. It prints the texts on screen and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.registerScheduleService();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        // setup() runs create, start and resume and makes the window visible, so the views are
        // laid out before they are drawn.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();

        View screen = activity.getWindow().getDecorView();
        printTexts(screen);
        System.out.println("Ad banner: " + (activity.findViewById(R.id.adView).isShown() ? "shown" : "hidden"));
        // createBitmap throws if the window's width or height is zero.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, which under Maven is the project folder;
        // the stream is closed even when compress throws.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }

    private static void printTexts(View view) {
        // Returning here also skips every child of a hidden or gone group.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text prints its hint in brackets, or [null] when no hint is set.
            System.out.println(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
