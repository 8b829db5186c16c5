/*
 * Hosts a captcha widget inside a WebView and exposes that WebView to Flutter as a platform view.
 * The constructor builds the WebView, registers a CaptchaBridge under the object name the page
 * script calls, and loads an inline HTML page whose script hands a solved token to that bridge
 * once. The site key goes into an HTML attribute, so it is escaped before it is placed in the
 * page. dispose destroys the WebView, and the view must not be used after that.
 */
package app.captcha;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import kotlin.text.StringsKt;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class CaptchaView implements PlatformView {
    public final MethodChannel channel;
    public final WebView webView;

    public CaptchaView(Context context, BinaryMessenger messenger, int id, String siteKey) {
        // The view id is appended to the channel name, so each captcha view gets its own channel.
        this.channel = new MethodChannel(messenger, "swipekeys/smart_captcha/" + id);
        WebView view = new WebView(context);
        this.webView = view;
        // RGB 59,59,59 is the same colour as the page's #3B3B3B background, so the view and the
        // page match while the page loads.
        view.setBackgroundColor(Color.rgb(59, 59, 59));
        // The captcha script and the token polling both need JavaScript, so the page does nothing
        // without it.
        view.getSettings().setJavaScriptEnabled(true);
        view.getSettings().setDomStorageEnabled(true);
        view.setWebChromeClient(new WebChromeClient());
        view.setWebViewClient(new WebViewClient());
        // This name must match the object that sendToken calls in the page. The interface is added
        // before the page loads so the page can reach it.
        view.addJavascriptInterface(new CaptchaBridge(this), "SwipeKeysCaptcha");

        String encodedSiteKey = encodeForHtml(siteKey);
        // The page sends a token in two ways: through the widget's success callback and through a
        // 500 ms poll of the smart-token input. The sent flag lets only the first non-empty token
        // reach the bridge. trimIndent removes the template's shared leading indentation. The
        // https base URL gives the page a real origin for the script it loads.
        view.loadDataWithBaseURL(
                "https://captcha-host.example/",
                StringsKt.trimIndent("\n            <!doctype html>\n            <html lang=\"ru\">\n            <head>\n              <meta charset=\"utf-8\">\n              <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n              <script src=\"https://smartcaptcha.cloud.yandex.ru/captcha.js\" defer></script>\n              <style>\n                html, body {\n                  height: 100%;\n                  margin: 0;\n                  background: #3B3B3B;\n                  color: #FFFFFF;\n                  font-family: sans-serif;\n                  overflow: hidden;\n                }\n                body {\n                  display: flex;\n                  align-items: center;\n                  justify-content: center;\n                }\n                .smart-captcha {\n                  min-width: 300px;\n                  height: 100px;\n                }\n              </style>\n              <script>\n                var sent = false;\n                function sendToken(token) {\n                  if (sent || !token) return;\n                  sent = true;\n                  SwipeKeysCaptcha.onToken(token);\n                }\n                function onCaptchaSuccess(token) {\n                  sendToken(token);\n                }\n                setInterval(function () {\n                  var input = document.querySelector('input[name=\"smart-token\"]');\n                  if (input && input.value) {\n                    sendToken(input.value);\n                  }\n                }, 500);\n              </script>\n            </head>\n            <body>\n              <div\n                id=\"captcha-container\"\n                class=\"smart-captcha\"\n                data-sitekey=\"" + encodedSiteKey + "\"\n                data-callback=\"onCaptchaSuccess\"\n                data-hl=\"ru\">\n              </div>\n            </body>\n            </html>\n            "), "text/html", "UTF-8", null);
    }

    @Override
    public View getView() {
        return webView;
    }

    @Override
    public void dispose() {
        // After destroy the WebView must not be touched, so this view is finished.
        webView.destroy();
    }

    private String encodeForHtml(String str) {
        // & is replaced first so the entities made by later replacements are not escaped twice;
        // for example a"b becomes a&quot;b. Single quotes stay as they are, which is fine inside a
        // double-quoted attribute.
        return str.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
