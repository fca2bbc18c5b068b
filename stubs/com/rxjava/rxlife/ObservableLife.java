// Stand-in for the RxLife library's bound stream (com.rxjava.rxlife.ObservableLife):
// subscribe(observer) hands the observer its Disposable, starts the request and hands its outcome
// to the observer on the main thread (the value, then onComplete; or onError), unless the
// Disposable was disposed or the owner destroyed first, which cancels the request.
package com.rxjava.rxlife;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import rxhttp.wrapper.param.ObservableCall;
import okhttp3.Call;

public class ObservableLife<T> {

    private final ObservableCall<T> upstream;
    private final LifecycleOwner owner;

    ObservableLife(ObservableCall<T> upstream, LifecycleOwner owner) {
        this.upstream = upstream;
        this.owner = owner;
    }

    /** Disposing the Disposable given to onSubscribe cancels the request and drops its outcome. */
    public void subscribe(Observer<? super T> observer) {
        Lifecycle lifecycle = owner.getLifecycle();
        Handler main = new Handler(Looper.getMainLooper());
        Call[] call = new Call[1];
        Disposable disposable = Disposable.fromAction(() -> {
            if (call[0] != null) {
                call[0].cancel();
            }
        });
        observer.onSubscribe(disposable);
        if (disposable.isDisposed() || lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
            disposable.dispose();
            return;
        }
        LifecycleEventObserver watcher = (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                disposable.dispose();
            }
        };
        lifecycle.addObserver(watcher);
        call[0] = upstream.subscribe(new ObservableCall.Listener<T>() {
            @Override
            public void onNext(T value) {
                deliver(() -> {
                    observer.onNext(value);
                    observer.onComplete();
                });
            }

            @Override
            public void onError(Throwable throwable) {
                deliver(() -> observer.onError(throwable));
            }

            private void deliver(Runnable outcome) {
                main.post(() -> {
                    if (!disposable.isDisposed()) {
                        lifecycle.removeObserver(watcher);
                        outcome.run();
                    }
                });
            }
        });
        if (disposable.isDisposed() && call[0] != null) {
            // Disposed while the request was being started.
            call[0].cancel();
        }
    }
}
