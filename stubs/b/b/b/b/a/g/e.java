// Stand-in for the in-app review library, which no registry here serves; there is no store here, so no review is shown.
package b.b.b.b.a.g;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public class e {
    /** Runs on the main thread. */
    public static final Executor a = command -> new Handler(Looper.getMainLooper()).post(command);
}
