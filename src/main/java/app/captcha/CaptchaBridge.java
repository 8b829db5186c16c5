/*
 * Passes the captcha token from the page's JavaScript to the owning CaptchaView by posting the
 * delivery onto the WebView's UI thread.
 */
package app.captcha;

import android.webkit.JavascriptInterface;

import app.shared.TokenDelivery;

public final class CaptchaBridge {
    public final CaptchaView view;

    public CaptchaBridge(CaptchaView view) {
        this.view = view;
    }

    @JavascriptInterface
    public final void onToken(String token) {
        this.view.webView.post(new TokenDelivery(1, token, this.view));
    }
}
