// Stand-in for the in-app review library, which no registry here serves; there is no store here, so no review is shown.
package b.b.b.b.a.g;

import java.util.concurrent.Executor;

/** A task listener and the executor that it runs on. */
public class g<T> {
    public final Executor executor;
    public final a_2 listener;

    public g(Executor executor, a_2 listener) {
        this.executor = executor;
        this.listener = listener;
    }
}
