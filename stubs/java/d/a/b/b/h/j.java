/*
 * Stand-in for a library-internal task, named only so that
 * com/google/firebase/crashlytics/d/o/a.java compiles. It keeps the failure it is handed.
 */
package d.a.b.b.h;

/** A task that can be failed. */
public class j {

    private Exception exception;

    /** Fails the task with the given exception. */
    public void setException(Exception exception) {
        this.exception = exception;
    }
}
