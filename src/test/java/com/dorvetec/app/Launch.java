/*
 * A Robolectric test with native graphics that boots MainActivity through its lifecycle and
 * advances the main looper's fake clock so that posted tasks run. It then measures, lays out and
 * renders the content view off-screen into a bitmap, which it writes as a PNG.
 */
package com.dorvetec.app;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs MainActivity as the app is started, lets its refresh loop run for a few seconds,
 * and saves what the screen shows as target/screen.png. Run it with mvn -B test -Dtest=Launch.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric's main looper is paused, so this clock advance is what runs every task due
        // within those three seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        View content = activity.findViewById(android.R.id.content);
        // Both dimensions use the same EXACTLY spec, which forces a 1080 by 1080 square whatever
        // the view asks for.
        int size = MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY);
        content.measure(size, size);
        // Measuring alone sets no bounds; layout anchors the view at the bitmap origin so draw
        // fills it.
        content.layout(0, 0, 1080, 1080);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1080, Bitmap.Config.ARGB_8888);
        content.draw(new Canvas(bitmap));

        File screen = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(screen)) {
            // PNG is lossless, so quality 100 is ignored; try-with-resources closes the stream
            // even if writing throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + screen.getAbsolutePath());
    }
}
