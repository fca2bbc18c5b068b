// Stand-in for the RxHttp library's request stream: sends the GET on OkHttp's threads when
// subscribed, reads the JSON answer into the asked class, writes it to the cache and falls back
// to the cache when the request fails (see rxhttp.RxHttpPlugins).
package rxhttp.wrapper.param;

import com.rxjava.rxlife.ObservableLife;
import com.rxjava.rxlife.RxLife;

import java.io.IOException;
import java.util.concurrent.Callable;

import rxhttp.RxHttpPlugins;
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

    /** Hands the stream to a lifecycle converter (see com.rxjava.rxlife.RxLife). */
    public ObservableLife<T> to(RxLife converter) {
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
        RxHttp.log("GET " + httpUrl);
        Call call = RxHttp.client().newCall(new Request.Builder().url(httpUrl).get().build());
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " for " + httpUrl);
                    }
                    String text = body.string();
                    RxHttp.log(text);
                    T value = JsonConverter.convert(text, type);
                    RxHttpPlugins.writeCache(httpUrl, text);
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
        String cached = RxHttpPlugins.readCache(httpUrl);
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
