// Stand-in for the RxLife library's entry (com.rxjava.rxlife.RxLife): toMain(owner) ties a
// request to a screen, so that its outcome arrives on the main thread and is dropped once the
// screen is destroyed.
package com.rxjava.rxlife;

import androidx.lifecycle.LifecycleOwner;

import rxhttp.wrapper.param.ObservableCall;

public final class RxLife {

    private final LifecycleOwner owner;

    private RxLife(LifecycleOwner owner) {
        this.owner = owner;
    }

    public static RxLife toMain(LifecycleOwner owner) {
        return new RxLife(owner);
    }

    public <T> ObservableLife<T> apply(ObservableCall<T> upstream) {
        return new ObservableLife<>(upstream, owner);
    }
}
