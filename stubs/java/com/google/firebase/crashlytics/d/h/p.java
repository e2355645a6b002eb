/*
 * Stand-in for a library-internal provider, named only so that
 * com/google/firebase/crashlytics/d/o/a.java compiles. It is only carried along, never used.
 */
package com.google.firebase.crashlytics.d.h;

/** The provider that com.google.firebase.crashlytics.d.o.a captures. */
public class p {
}
