package com.meltezo.videoearn;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltezo.videoearn.controller.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Drives the main looper while the network threads answer, and reads what the screen shows. */
public final class Screen {

    private static Activity activity;

    private Screen() {
    }

    /** Runs the main looper for the given time of the app's clock, letting real threads answer. */
    public static void run(long millis) {
        for (long done = 0; done < millis; done += 50) {
            step(50);
        }
    }

    /** Runs the main looper until the condition holds, for at most 20 s of real time. */
    public static void until(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out; screen shows " + texts(null) + ", toast " + toast());
                }
                step(50);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void step(long millis) {
        try {
            Thread.sleep(5);
        } catch (InterruptedException ignored) {
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The texts of the shown views under root, or of the started activity's window. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        if (root == null) {
            collect(activity.getWindow().getDecorView(), texts);
        } else {
            collect(root, texts);
        }
        return texts;
    }

    public static boolean shows(String text) {
        for (String shown : texts(null)) {
            if (shown.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** The page on top of MainActivity's page stack. */
    public static android.app.Fragment top() {
        MainActivity main = (MainActivity) activity;
        return main.getFragmentManager().findFragmentById(main.viewId());
    }

    /** The view with the given id in the top page. */
    public static View view(int id) {
        return top().getView().findViewById(id);
    }

    /** Types the text into the top page's text field with the given id. */
    public static void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    /** Taps the top page's view with the given id. */
    public static void tap(int id) {
        view(id).performClick();
        run(50);
    }

    /** The first view of the given type at or under view, depth first. */
    public static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Pulls to refresh the SwipeRefreshLayout at or under view, calling its listener as the gesture would. */
    public static void pull(View view) {
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(find(view, SwipeRefreshLayout.class))).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the first shown view whose text is the given one. */
    public static void click(String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" on screen: " + texts(null));
        }
        view.performClick();
        step(50);
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            View clickable = view;
            while (!clickable.isClickable() && clickable.getParent() instanceof View) {
                clickable = (View) clickable.getParent();
            }
            return clickable.isClickable() ? clickable : view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Starts the app as a launcher would: MainActivity, created, started and resumed. */
    public static MainActivity start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return (MainActivity) activity;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
