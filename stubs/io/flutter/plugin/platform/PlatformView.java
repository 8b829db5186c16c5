// Stand-in for the Flutter host (no registry serves Flutter): a native view shown inside Flutter UI.
package io.flutter.plugin.platform;

import android.view.View;

public interface PlatformView {
    View getView();

    void dispose();
}
