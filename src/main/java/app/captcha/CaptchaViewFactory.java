/*
 * Builds CaptchaView instances for a given view id. It reads the site key from the Flutter
 * creation arguments and uses the same messenger for every view it creates.
 */
package app.captcha;

import android.content.Context;

import java.util.Map;

import app.engine.PlatformMessenger;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;

public final class CaptchaViewFactory {
    public final StandardMessageCodec codec;
    public final BinaryMessenger messenger;

    public CaptchaViewFactory(PlatformMessenger messenger) {
        this.codec = StandardMessageCodec.INSTANCE;
        this.messenger = messenger;
    }

    public final CaptchaView createView(Context context, int id, Object creationArgs) {
        Map args;
        Object raw;
        String siteKey = null;
        // A non-Map argument, a missing key or a non-String value all fall back to an empty site
        // key. The view is still created instead of throwing.
        if (creationArgs instanceof Map) {
            args = (Map) creationArgs;
        } else {
            args = null;
        }
        if (args != null) {
            raw = args.get("siteKey");
        } else {
            raw = null;
        }
        if (raw instanceof String) {
            siteKey = (String) raw;
        }
        if (siteKey == null) {
            siteKey = "";
        }
        return new CaptchaView(context, this.messenger, id, siteKey);
    }
}
