package app.shared;

import app.captcha.CaptchaView;

/** Sends the token the captcha page produced to the Dart side as an "onToken" call on the view's channel. */
public final class TokenDelivery implements Runnable {
    public final int kind;
    public final String token;
    public final CaptchaView view;

    public TokenDelivery(int kind, String token, CaptchaView view) {
        this.kind = kind;
        this.token = token;
        this.view = view;
    }

    @Override
    public final void run() {
        // Because this is a Runnable it can be posted to the main thread, where Flutter channel
        // calls must be made.
        view.channel.invokeMethod("onToken", token);
    }
}
