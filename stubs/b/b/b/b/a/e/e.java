// Stand-in for the in-app review library, which no registry here serves; there is no store here, so no review is shown.
package b.b.b.b.a.e;

import android.content.Context;

/** The review service of this package: its logger, its package name and its connection. */
public class e {
    public static final ServiceLogger a = new ServiceLogger("ReviewService");
    public final Context context;
    public final String c;
    public final Connection b_4 = new Connection();

    public e(Context context) {
        this.context = context;
        c = context.getPackageName();
    }
}
