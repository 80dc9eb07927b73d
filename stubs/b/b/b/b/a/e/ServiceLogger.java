// Stand-in for the in-app review library, which no registry here serves; there is no store here, so no review is shown.
package b.b.b.b.a.e;

import android.util.Log;

public class ServiceLogger {
    public final String tag;

    public ServiceLogger(String tag) {
        this.tag = tag;
    }

    /** Logs the formatted message at the given android.util.Log priority. */
    public void a(int priority, String format, Object... args) {
        Log.println(priority, tag, String.format(format, args));
    }
}
