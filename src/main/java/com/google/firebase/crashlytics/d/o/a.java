package com.google.firebase.crashlytics.d.o;

import com.google.firebase.crashlytics.d.h.p;

import d.a.b.a.h;
import d.a.b.b.h.j;

final class a implements h {
    private final j a;
    private final p b;

    /**
     * The constructor is private, so every instance comes through this factory with both values
     * fixed.
     */
    public static h b(j task, p provider) {
        return new a(task, provider);
    }

    private a(j task, p provider) {
        this.a = task;
        this.b = provider;
    }

    @Override
    public void a(Exception exc) {
        // Hands the failure on to the outer class together with the captured task and provider
        c_2.access$000(this.a, this.b, exc);
    }
}
