/*
 * Builds MainActivity, creates view 7 through the factory registered as "swipekeys/smart_captcha"
 * with a site key full of HTML metacharacters, and checks two paths: the key is HTML-escaped into
 * the page loaded with loadDataWithBaseURL, and a token passed to the page's SwipeKeysCaptcha
 * JavaScript interface comes out on the view's own channel as an onToken call.
 */
package app.captcha;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garvalor.swipekeys.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The captcha platform view as the Dart side creates it through the app's view factory. */
@RunWith(RobolectricTestRunner.class)
public class CaptchaViewTest {
    private MainActivity activity;
    private CaptchaView view;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        view = activity.viewFactories.get("swipekeys/smart_captcha").createView(activity, 7, Map.of("siteKey", "k\"><script>&"));
    }

    @Test
    public void siteKeyIsEscapedInThePage() {
        String page = shadowOf(view.webView).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("data-sitekey=\"k&quot;&gt;&lt;script&gt;&amp;\""));
    }

    @Test
    public void tokenFromThePageReachesTheViewsChannel() {
        List<Object> received = new ArrayList<>();
        // The channel name ends in the view id 7 passed to createView.
        activity.messenger.receive("swipekeys/smart_captcha/7", (call, result) -> received.addAll(List.of(call.method, call.arguments)));
        activity.setContentView(view.getView());
        assertTrue(shadowOf(view.webView).getLastLoadDataWithBaseURL().data.contains("SwipeKeysCaptcha.onToken(token)"));
        ((CaptchaBridge) shadowOf(view.webView).getJavascriptInterface("SwipeKeysCaptcha")).onToken("token-1");
        // The token is seen only after the main looper runs its queued work.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("onToken", "token-1"), received);
    }
}
