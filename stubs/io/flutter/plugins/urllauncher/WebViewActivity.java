// Stand-in for the Flutter url_launcher plug-in (no registry serves Flutter): its web view screen.
package io.flutter.plugins.urllauncher;

import android.app.Activity;

public class WebViewActivity extends Activity {
}
