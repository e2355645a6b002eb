/*
 * Stand-in for a library-internal failure listener, named only so that
 * com/google/firebase/crashlytics/d/o/a.java compiles.
 */
package d.a.b.a;

/** Told about a failure. */
public interface h {

    /** Called with the failure. */
    void a(Exception exc);
}
