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
        StandardMessageCodec codec = StandardMessageCodec.INSTANCE;
        this.codec = codec;
        this.messenger = messenger;
    }

    /**
     * Non-map args, a missing siteKey or a non-string siteKey all produce an empty site key
     * instead of an error, so a view is always created.
     */
    public final CaptchaView createView(Context context, int id, Object obj) {
        Map args;
        Object raw;
        String str = null;
        if (obj instanceof Map) {
            args = (Map) obj;
        } else {
            args = null;
        }
        if (args != null) {
            raw = args.get("siteKey");
        } else {
            raw = null;
        }
        if (raw instanceof String) {
            str = (String) raw;
        }
        if (str == null) {
            str = "";
        }
        return new CaptchaView(context, this.messenger, id, str);
    }
}
