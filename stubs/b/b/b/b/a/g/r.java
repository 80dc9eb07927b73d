// Stand-in for the in-app review library, which no registry here serves; there is no store here, so no review is shown.
package b.b.b.b.a.g;

/** A task: its listener queue b, and its result or exception once it is complete. */
public class r<T> {
    public final ListenerQueue b = new ListenerQueue();
    public boolean complete;
    public T result;
    public Exception exception;

    /** Runs the queued listeners once the task is complete. */
    public void c() {
        if (complete)
            b.run(this);
    }

    public Exception d() {
        return exception;
    }

    public T e() {
        return result;
    }

    public boolean f() {
        return complete && exception == null;
    }
}
