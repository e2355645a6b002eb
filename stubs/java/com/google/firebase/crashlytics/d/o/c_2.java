/*
 * Stand-in for the library-internal outer class that com/google/firebase/crashlytics/d/o/a.java
 * calls, named only so that a.java compiles.
 */
package com.google.firebase.crashlytics.d.o;

import com.google.firebase.crashlytics.d.h.p;

import d.a.b.b.h.j;

/** Takes the failures that {@link a} hands on. */
final class c_2 {

    private c_2() {
    }

    /** Fails the given task with the exception; the provider is not needed. */
    static void access$000(j task, p provider, Exception exc) {
        task.setException(exc);
    }
}
