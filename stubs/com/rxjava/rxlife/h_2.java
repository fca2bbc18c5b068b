// Stand-in for the lifecycle helper's entry (called as com.rxjava.rxlife.h_2): c(owner) ties a
// request to a screen, so that its outcome arrives on the main thread and is dropped once the
// screen is destroyed.
package com.rxjava.rxlife;

import androidx.lifecycle.LifecycleOwner;

import j.f.i.ObservableCall;

public final class h_2 {

    private final LifecycleOwner owner;

    private h_2(LifecycleOwner owner) {
        this.owner = owner;
    }

    public static h_2 c(LifecycleOwner owner) {
        return new h_2(owner);
    }

    public <T> f_2<T> apply(ObservableCall<T> upstream) {
        return new f_2<>(upstream, owner);
    }
}
