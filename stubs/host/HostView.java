// Stand-in for the Flutter host (no registry serves Flutter): the view the Flutter UI draws in.
package host;

import android.content.Context;
import android.widget.FrameLayout;

public class HostView extends FrameLayout {
    public HostView(Context context) {
        super(context);
    }
}
