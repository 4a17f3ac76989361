package com.meltezo.videoearn;

import com.meltezo.videoearn.controller.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * The start of the README: the app from MainActivity against the stand-in server, run for
 * -Dstart.seconds of its clock; prints the texts on screen and the last toast and writes them with
 * a screenshot to target/start/.
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = Screen.start();
        Screen.run(Long.getLong("start.seconds", 8) * 1000);
        File dir = new File("target/start");
        Screen.screenshot(activity, new File(dir, "screen.png"));
        try (PrintWriter out = new PrintWriter(new FileWriter(new File(dir, "screen.txt")))) {
            for (String text : Screen.texts(null)) {
                out.println(text);
                System.out.println("screen: " + text);
            }
            out.println("toast: " + Screen.toast());
            System.out.println("toast: " + Screen.toast());
        }
    }
}
