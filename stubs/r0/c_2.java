// Stand-in for the Flutter host (no registry serves Flutter): a host callback that tests a view.
package r0;

import android.view.View;

public interface c_2 {
    boolean b(View view);
}
