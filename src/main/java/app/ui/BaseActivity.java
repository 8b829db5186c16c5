package app.ui;

import android.app.Activity;
import android.os.Bundle;

import java.util.HashMap;

import app.captcha.CaptchaViewFactory;
import app.captcha.SwipeKeysChannelHandler;
import app.engine.PlatformMessenger;

import io.flutter.plugin.common.MethodChannel;

/**
 * The companion app's start: makes the messenger the Dart side talks over, answers the app's
 * method channel and registers the captcha platform view.
 */
public class BaseActivity extends Activity {
    public PlatformMessenger messenger;

    /** Platform view factories by view type. */
    public final HashMap<String, CaptchaViewFactory> viewFactories = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The field is set before the channel and the factory are built, so all three use the same
        // messenger.
        PlatformMessenger messenger = new PlatformMessenger();
        this.messenger = messenger;
        // This channel name must match the one the Dart side opens, or no calls arrive.
        new MethodChannel(messenger, "swipekeys/keyboard").setMethodCallHandler(new SwipeKeysChannelHandler(this));
        // The key is the view type that Dart code creates the platform view with, so the two must
        // match.
        viewFactories.put("swipekeys/smart_captcha", new CaptchaViewFactory(messenger));
    }
}
