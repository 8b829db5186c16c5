// Stand-in for the Flutter host (no registry serves Flutter): the activity delegate that holds
// back the first frame until the Flutter UI is displayed.
package host;

import android.view.ViewTreeObserver;

public class HostDelegate {
    public boolean uiDisplayed;
    public ViewTreeObserver.OnPreDrawListener preDrawListener;
}
