// Stand-in for the in-app review library, which no registry here serves; there is no store here, so no review is shown.
package b.b.b.b.a.g;

/** Told when a task completes. */
public interface a_2 {

    void a(r task);
}
