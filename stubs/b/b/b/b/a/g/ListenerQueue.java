// Stand-in for the in-app review library, which no registry here serves; there is no store here, so no review is shown.
package b.b.b.b.a.g;

import java.util.ArrayList;

/** The listeners of a task, each run once. */
public class ListenerQueue {
    public final ArrayList<g<?>> listeners = new ArrayList<>();

    public synchronized void a(g<?> listener) {
        listeners.add(listener);
    }

    public synchronized void run(final r<?> task) {
        for (final g<?> listener : listeners)
            listener.executor.execute(() -> listener.listener.a(task));
        listeners.clear();
    }
}
