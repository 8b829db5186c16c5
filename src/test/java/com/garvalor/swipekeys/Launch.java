package com.garvalor.swipekeys;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.InputType;

import app.engine.PlatformMessenger;
import app.ime.ui.SwipeGesture;

import com.garvalor.swipekeys.ime.ImeHarness;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): the host's part and no more. It starts the companion app and asks it
 * for its settings over the channel, then starts the keyboard on a text field, types the key ids of
 * -Dkeys (each optionally "id:GESTURE") as touches, and saves the keyboard to target/keyboard.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// A phone's screen: the key view sizes its labels in pixels for one.
@Config(qualifiers = "w393dp-h851dp-xxhdpi")
public class Launch {
    @Test
    public void start() throws Exception {
        MainActivity app = Robolectric.buildActivity(MainActivity.class).setup().get();
        PlatformMessenger.Reply settings = app.messenger.call("swipekeys/keyboard", "getSettings", null);
        System.out.println("getSettings: " + settings.value);

        ImeHarness ime = new ImeHarness(InputType.TYPE_CLASS_TEXT, 0);
        // Without -Dkeys the split yields one empty string, which the check below skips. Runs of
        // spaces between ids split the same way.
        for (String key : System.getProperty("keys", "").trim().split("\\s+")) {
            if (key.isEmpty()) {
                continue;
            }
            // Only the first two parts count. An unknown gesture name makes SwipeGesture.valueOf
            // throw and ends the run.
            String[] parts = key.split(":");
            ime.key(parts[0], parts.length > 1 ? SwipeGesture.valueOf(parts[1]) : SwipeGesture.TAP);
            System.out.println(key + " -> \"" + ime.text() + "\"  chips " + ime.chips());
        }

        // The input view must be laid out by now, since a zero width or height makes createBitmap
        // throw.
        Bitmap picture = Bitmap.createBitmap(ime.inputView.getWidth(), ime.inputView.getHeight(), Bitmap.Config.ARGB_8888);
        ime.inputView.draw(new Canvas(picture));
        // The path is relative to the working directory, and FileOutputStream does not create
        // target/, so it must already exist.
        try (OutputStream out = new FileOutputStream("target/keyboard.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/keyboard.png");
    }
}
