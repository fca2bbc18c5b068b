// Stand-in for the HTTP helper's request stream: sends the GET on OkHttp's threads when
// subscribed, reads the JSON answer into the asked class, writes it to the cache and falls back
// to the cache when the request fails (see j.e_2).
package j.f.i;

import com.rxjava.rxlife.f_2;
import com.rxjava.rxlife.h_2;

import java.io.IOException;
import java.util.concurrent.Callable;

import j.e_2;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ObservableCall<T> {

    /** Receives the outcome on OkHttp's thread: one value, or one error. */
    public interface Listener<T> {
        void onNext(T value);

        void onError(Throwable throwable);
    }

    private final Callable<HttpUrl> url;
    private final Class<T> type;

    ObservableCall(Callable<HttpUrl> url, Class<T> type) {
        this.url = url;
        this.type = type;
    }

    /** Hands the stream to a lifecycle converter (see com.rxjava.rxlife.h_2). */
    public f_2<T> g(h_2 converter) {
        return converter.apply(this);
    }

    /** Starts the request; the returned call can be cancelled. Null when the address is bad. */
    public Call subscribe(Listener<T> listener) {
        HttpUrl httpUrl;
        try {
            httpUrl = url.call();
        } catch (Exception e) {
            listener.onError(e);
            return null;
        }
        r.log("GET " + httpUrl);
        Call call = r.client().newCall(new Request.Builder().url(httpUrl).get().build());
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " for " + httpUrl);
                    }
                    String text = body.string();
                    r.log(text);
                    T value = JsonConverter.convert(text, type);
                    e_2.writeCache(httpUrl, text);
                    listener.onNext(value);
                } catch (Exception e) {
                    fail(httpUrl, e, listener);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                fail(httpUrl, e, listener);
            }
        });
        return call;
    }

    private void fail(HttpUrl httpUrl, Exception error, Listener<T> listener) {
        String cached = e_2.readCache(httpUrl);
        if (cached != null) {
            try {
                listener.onNext(JsonConverter.convert(cached, type));
                return;
            } catch (Exception ignored) {
                // A broken cache entry: report the request's own error.
            }
        }
        listener.onError(error);
    }
}
