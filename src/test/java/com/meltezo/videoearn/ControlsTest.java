/*
 * Builds the base widgets straight on a plain Activity, using attribute sets made from the app's
 * resources, and checks their selection state, listeners, child state or drawn pixels. In native
 * graphics mode, draw() renders real pixels into a Bitmap, which the circle, GIF and chain tests
 * sample at chosen points. ShadowMovie replaces Movie's decoding with ImageIO. It keeps every
 * frame as a Bitmap along with the cumulative time at which each frame ends. The GifView test can
 * therefore step through frames by idling the main looper. The overlay test runs the back key and
 * the background tap once for each cancelable value.
 */
package com.meltezo.videoearn;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.android.base.view.ChainLayout;
import com.android.base.view.CheckView;
import com.android.base.view.CircleImageView;
import com.android.base.view.GifView;
import com.android.base.view.Overlay;
import com.android.base.view.RateView;
import com.android.base.view.SwitchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.AttributeSetBuilder;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.w3c.dom.Node;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The base controls, built with the app's resources. */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ControlsTest.ShadowMovie.class)
public class ControlsTest {

    /** Stands in for the platform's native GIF decoder, which Robolectric lacks (full-size frames only). */
    @Implements(Movie.class)
    public static class ShadowMovie {
        /**
         * Decoded frames, in order.
         */
        private final List<Bitmap> frames = new ArrayList<>();
        /**
         * Cumulative end time of each frame in milliseconds: frame delays of 15 and 10 hundredths
         * of a second give 150 and 250.
         */
        private final List<Integer> ends = new ArrayList<>();
        /**
         * Playback position in milliseconds, as last passed to setTime; draw maps it to a frame.
         */
        private int time;

        @Implementation
        protected static Movie decodeStream(InputStream in) throws Exception {
            // Uses the first GIF reader that ImageIO offers.
            ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
            reader.setInput(ImageIO.createImageInputStream(in));
            // The Movie is created through its long-argument constructor so that Robolectric
            // attaches this shadow, which Shadow.extract then returns for filling in.
            Movie movie = ReflectionHelpers.callConstructor(Movie.class, ReflectionHelpers.ClassParameter.from(long.class, 1L));
            ShadowMovie shadow = Shadow.extract(movie);
            // getNumImages(true) reads the whole stream to count the frames.
            for (int i = 0, end = 0; i < reader.getNumImages(true); i++) {
                BufferedImage image = reader.read(i);
                int w = image.getWidth(), h = image.getHeight();
                // getRGB returns packed ARGB ints with a row stride of w, which is the layout that
                // an ARGB_8888 Bitmap expects.
                shadow.frames.add(Bitmap.createBitmap(image.getRGB(0, 0, w, h, null, 0, w), w, h, Bitmap.Config.ARGB_8888));
                for (Node n = reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0").getFirstChild(); n != null; n = n.getNextSibling()) {
                    if ("GraphicControlExtension".equals(n.getNodeName())) {
                        // A GIF delayTime is in hundredths of a second, so 10 times it gives
                        // milliseconds, which are added to the running total. A frame without a
                        // GraphicControlExtension ends at the same time as the one before it.
                        end += 10 * Integer.parseInt(n.getAttributes().getNamedItem("delayTime").getNodeValue());
                    }
                }
                shadow.ends.add(end);
            }
            return movie;
        }

        @Implementation
        protected int width() {
            // Width and height come from the first frame. A stream with no frames leaves the list
            // empty, and these calls then throw IndexOutOfBoundsException.
            return frames.get(0).getWidth();
        }

        @Implementation
        protected int height() {
            return frames.get(0).getHeight();
        }

        @Implementation
        protected int duration() {
            // The total length in milliseconds is the last frame's end time.
            return ends.get(ends.size() - 1);
        }

        @Implementation
        protected boolean setTime(int time) {
            this.time = time;
            return true;
        }

        @Implementation
        protected void draw(Canvas canvas, float x, float y) {
            // Picks the first frame whose end is after time, and the last frame for any time
            // beyond the end. With ends 150 and 250, a time of 149 gives frame 0, while 150 and
            // 400 both give frame 1.
            int i = 0;
            while (i < ends.size() - 1 && time >= ends.get(i)) {
                i++;
            }
            canvas.drawBitmap(frames.get(i), x, y, null);
        }
    }

    /**
     * JUnit builds a new instance for each test, so every test gets a fresh Activity.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    private static Bitmap draw(View view, int w, int h) {
        // Exact measure specs and a layout at 0,0 make the view fill the whole w×h bitmap. Pixels
        // the view leaves untouched stay fully transparent, which the alpha-0 checks rely on.
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Compares each of the four 8-bit channels with a tolerance of 2. Expected FF8ABD against
     * actual FF8ABB passes, while a difference of 3 in any channel fails and reports the actual
     * value in hex.
     */
    private static void assertNear(int expected, int actual) {
        for (int shift = 0; shift < 32; shift += 8) {
            assertTrue(Integer.toHexString(actual), Math.abs((expected >> shift & 255) - (actual >> shift & 255)) <= 2);
        }
    }

    @Test
    public void checkAndSwitchToggleOnTapWithTheirIconAtStartAndEnd() {
        // The checked attribute starts the CheckView selected, and each click flips it.
        CheckView check = new CheckView(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.checked, "true").build());
        SwitchView switchView = new SwitchView(activity, Robolectric.buildAttributeSet().build());
        List<View> taps = new ArrayList<>();
        switchView.setOnClickListener(taps::add);
        assertTrue(check.isSelected());
        check.performClick();
        assertFalse(check.isSelected());
        check.performClick();
        assertTrue(check.isSelected());
        // Drawable index 0 is the start slot and index 2 the end slot: CheckView's icon sits at
        // the start and SwitchView's at the end.
        assertNotNull(check.getCompoundDrawables()[0]);
        assertFalse(switchView.isSelected());
        switchView.performClick();
        assertTrue(switchView.isSelected());
        // The SwitchView still calls its own click listener once while it toggles itself.
        assertEquals(1, taps.size());
        assertNotNull(switchView.getCompoundDrawables()[2]);
        assertNull(switchView.getCompoundDrawables()[0]);
    }

    @Test
    public void rateViewRatesByTapAndReportsOnlyChanges() {
        // rate_value 1 with ratable true gives five star children.
        RateView rate = new RateView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.ratable, "true").addAttribute(R.attr.rate_value, "1").build());
        List<Float> changes = new ArrayList<>();
        rate.setRateChangeListener(changes::add);
        assertEquals(5, rate.getChildCount());
        rate.getChildAt(2).performClick();
        // Clicking the third star sets the value to 3. The same click again is not reported, so
        // the listener sees exactly one change.
        rate.getChildAt(2).performClick();
        assertEquals(3f, rate.getValue(), 0);
        assertEquals(1, changes.size());
        assertEquals(3f, changes.get(0), 0);
        for (int i = 0; i < 5; i++) {
            // Stars up to the value have drawable level 1 and the rest have level 3.
            assertEquals(i < 3 ? 1 : 3, ((ImageView) rate.getChildAt(i)).getDrawable().getLevel());
        }
        // Without ratable the stars are disabled, a click does nothing and the value stays at 2.
        RateView fixed = new RateView(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.rate_value, "2").build());
        assertFalse(fixed.getChildAt(3).isEnabled());
        assertFalse(fixed.getChildAt(3).performClick());
        assertEquals(2f, fixed.getValue(), 0);
        assertEquals(1, ((ImageView) fixed.getChildAt(1)).getDrawable().getLevel());
        assertEquals(3, ((ImageView) fixed.getChildAt(2)).getDrawable().getLevel());
    }

    @Test
    public void circleImageViewDrawsTheImageInACircle() {
        Bitmap red = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        CircleImageView view = new CircleImageView(activity, Robolectric.buildAttributeSet().build());
        view.setImageDrawable(new BitmapDrawable(activity.getResources(), red));
        // In a 100-pixel square the circle has a radius of 50. (50,10) is 40 pixels from the
        // center and so is inside the red circle. (3,3) and (96,96) are more than 60 pixels from
        // the center and so stay transparent.
        Bitmap drawn = draw(view, 100, 100);
        assertEquals(Color.RED, drawn.getPixel(50, 50));
        assertEquals(Color.RED, drawn.getPixel(50, 10));
        assertEquals(0, Color.alpha(drawn.getPixel(3, 3)));
        assertEquals(0, Color.alpha(drawn.getPixel(96, 96)));
        // A ColorDrawable has no bitmap, yet it is still drawn into the center.
        view.setImageDrawable(new ColorDrawable(Color.BLUE));
        assertEquals(Color.BLUE, draw(view, 100, 100).getPixel(50, 50));
    }

    @Test
    public void gifViewPlaysItsFramesAndLoops() {
        AttributeSetBuilder src = Robolectric.buildAttributeSet().addAttribute(R.attr.src, "@raw/gif_placeholder");
        GifView gif = new GifView(activity, src.build());
        assertNotNull(gif.getMovie());
        // At time 0 the first, red frame is drawn. After 150 ms the blue frame is drawn, and after
        // a further 100 ms the animation has wrapped to red and the loop count reads 1.
        assertEquals(0xFFE53935, draw(gif, 80, 80).getPixel(40, 40));
        idle(150);
        assertEquals(0xFF1E88E5, draw(gif, 80, 80).getPixel(40, 40));
        idle(100);
        assertEquals(0xFFE53935, draw(gif, 80, 80).getPixel(40, 40));
        assertEquals(1, gif.getLoop());
        GifView wrapped = new GifView(activity, src.build());
        // With AT_MOST specs, GifView measures to the GIF's own 8×8 size.
        wrapped.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST));
        assertEquals(8, wrapped.getMeasuredWidth());
        assertEquals(8, wrapped.getMeasuredHeight());
        // In a 160×80 area the square image is scaled to the height and centered, so it covers x
        // from 40 to 120: x=80 is red and x=20 is transparent.
        Bitmap wide = draw(new GifView(activity, src.build()), 160, 80);
        assertEquals(0xFFE53935, wide.getPixel(80, 40));
        assertEquals(0, Color.alpha(wide.getPixel(20, 40)));
    }

    @Test
    public void chainLayoutDrawsADotPerChildOnALine() {
        ChainLayout chain = new ChainLayout(activity);
        for (int i = 0; i < 3; i++) {
            // The children are plain Views with no background, so every pixel sampled below comes
            // from ChainLayout's own drawing.
            chain.addView(new View(activity), new ChainLayout.LayoutParams(100, 40));
        }
        Bitmap drawn = draw(chain, 200, 120);
        // At x=33: a pink dot at y=20, grey dots at y=60 and y=100, and an opaque line segment at
        // y=80 between dots. Nothing is drawn above the first dot (y=2) or to the right at x=60.
        assertNear(Color.parseColor("#FF8ABD"), drawn.getPixel(33, 20));
        assertEquals(Color.parseColor("#EEEEEE"), drawn.getPixel(33, 60));
        assertEquals(Color.parseColor("#EEEEEE"), drawn.getPixel(33, 100));
        assertTrue(Color.alpha(drawn.getPixel(33, 80)) > 0);
        assertEquals(0, Color.alpha(drawn.getPixel(33, 2)));
        assertEquals(0, Color.alpha(drawn.getPixel(60, 60)));
    }

    @Test
    public void overlayDismissesOnBackAndBackgroundTapOnlyWhenCancelable() {
        for (boolean cancelable : new boolean[]{true, false}) {
            // Both cases run: when cancelable, back and a background tap remove the overlay; when
            // not, it stays added.
            Overlay back = Overlay.newAlertWithMessage("提示").setCancelable(cancelable).show(activity);
            idle(10);
            assertTrue(back.isVisible());
            assertTrue(Screen.texts(back.getView()).contains("提示"));
            // Back is sent as key down and key up with idles between them. The activity must not
            // finish in either case, so the overlay takes the back key even when it does not
            // close.
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            idle(10);
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            idle(10);
            assertEquals(!cancelable, back.isAdded());
            assertFalse(activity.isFinishing());
            Overlay tap = Overlay.newAlertWithMessage("提示").setCancelable(cancelable).show(activity);
            idle(10);
            // The background tap is a click on the overlay's root view.
            tap.getView().performClick();
            idle(10);
            assertEquals(!cancelable, tap.isAdded());
        }
    }
}
