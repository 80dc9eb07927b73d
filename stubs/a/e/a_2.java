// Stand-in for the in-app review library, which no registry here serves; there is no store here, so no review is shown.
package a.e;

import android.content.ComponentName;
import android.content.pm.PackageManager;

public class a_2 {

    /** Sets the enabled state of a component of this package. */
    public static void f(PackageManager packageManager, ComponentName component, int state) {
        packageManager.setComponentEnabledSetting(component, state, PackageManager.DONT_KILL_APP);
    }
}
