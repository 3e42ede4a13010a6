/*
 * Robolectric tests of MainActivity's screen. One renders the TOTPView that the activity installs
 * as its content and checks the text calls recorded on the canvas. The other checks that
 * destroying the activity leaves nothing queued on the main looper. The first test computes the
 * expected code both before setup and after drawing, so it passes even if the clock crosses a code
 * boundary between the two.
 */
package com.dorvetec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import org.apache.commons.codec.binary.Base32;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void showsTheHeaderTheCurrentCodeAndTheTimeLeft() {
        byte[] key = new Base32().decode("K5KTIQKNIU2DOS2X");
        String before = TOTPHelper.generate(key);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The activity is expected to hide its support action bar.
        assertFalse(activity.getSupportActionBar().isShowing());
        // android.R.id.content is the framework container, and its first child is the view the
        // activity set as its content.
        View view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(view instanceof TOTPView);

        int size = MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY);
        view.measure(size, size);
        view.layout(0, 0, 1080, 1080);
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1080, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        String after = TOTPHelper.generate(key);

        // The class sets no native graphics mode, so the canvas shadow is a ShadowLegacyCanvas,
        // which records each drawText call in order.
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        // Exactly three texts are expected, in the order header, code, footer; any extra drawText
        // call fails here.
        assertEquals(3, drawn.getTextHistoryCount());
        assertEquals("Security Code", drawn.getDrawnTextEvent(0).text);
        String code = drawn.getDrawnTextEvent(1).text;
        assertTrue(code, code.equals(before) || code.equals(after));
        String footer = drawn.getDrawnTextEvent(2).text;
        // The countdown must always be two digits, so seven seconds has to appear as 07.
        assertTrue(footer, footer.matches("CODE EXPIRES IN \\d\\d"));
    }

    @Test
    public void stopsRedrawingOnceTheActivityIsDestroyed() {
        // setup() runs the lifecycle from create through resume, and destroy() ends it before any
        // looper time passes.
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Zero means the looper has no pending task, so any repeating redraw must have stopped
        // rescheduling itself on destroy.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
