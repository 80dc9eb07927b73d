// Stand-in for the in-app review library, which no registry here serves; there is no store here, so no review is shown.
package b.b.b.b.a.e;

import android.os.Handler;
import android.os.Looper;

/** The review manager: the review service and a Handler on the main thread. */
public class a_2 {
    public final e a;
    public final Handler b = new Handler(Looper.getMainLooper());

    public a_2(e service) {
        a = service;
    }
}
