// Stand-in for the in-app review library, which no registry here serves; there is no store here, so no review is shown.
package b.b.b.b.a.e;

/** The connection to the review service; with no store to bind to, it runs a request at once. */
public class Connection {

    public void b(Runnable request) {
        request.run();
    }
}
