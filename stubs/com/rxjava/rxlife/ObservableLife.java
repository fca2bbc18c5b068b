// Stand-in for the RxLife library's bound stream (com.rxjava.rxlife.ObservableLife):
// subscribe(observer) starts the request and hands its outcome to the observer on the main thread
// (the value, then onComplete; or onError), unless the owner was destroyed first, which cancels
// the request.
package com.rxjava.rxlife;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import rxhttp.wrapper.param.ObservableCall;
import okhttp3.Call;

public class ObservableLife<T> {

    private final ObservableCall<T> upstream;
    private final LifecycleOwner owner;

    ObservableLife(ObservableCall<T> upstream, LifecycleOwner owner) {
        this.upstream = upstream;
        this.owner = owner;
    }

    public void subscribe(f.a.a.g.a<T> observer) {
        Lifecycle lifecycle = owner.getLifecycle();
        if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        Handler main = new Handler(Looper.getMainLooper());
        Call[] call = new Call[1];
        boolean[] disposed = new boolean[1];
        LifecycleEventObserver watcher = (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                disposed[0] = true;
                if (call[0] != null) {
                    call[0].cancel();
                }
            }
        };
        lifecycle.addObserver(watcher);
        call[0] = upstream.subscribe(new ObservableCall.Listener<T>() {
            @Override
            public void onNext(T value) {
                deliver(() -> {
                    observer.e(value);
                    observer.onComplete();
                });
            }

            @Override
            public void onError(Throwable throwable) {
                deliver(() -> observer.onError(throwable));
            }

            private void deliver(Runnable outcome) {
                main.post(() -> {
                    if (!disposed[0]) {
                        lifecycle.removeObserver(watcher);
                        outcome.run();
                    }
                });
            }
        });
    }
}
