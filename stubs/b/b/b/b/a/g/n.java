// Stand-in for the in-app review library, which no registry here serves; there is no store here, so no review is shown.
package b.b.b.b.a.g;

/** Completes its task a. */
public class n<T> {
    public final r<T> a = new r<>();

    public void setResult(T result) {
        a.result = result;
        a.complete = true;
        a.c();
    }

    public void setException(Exception exception) {
        a.exception = exception;
        a.complete = true;
        a.c();
    }
}
