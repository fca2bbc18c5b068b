// Stand-in for the RxHttp library's GET request (rxhttp.wrapper.param.RxHttpNoBodyParam): add
// adds a query parameter, asClass names the class the JSON answer is read into.
package rxhttp.wrapper.param;

import okhttp3.HttpUrl;

public class RxHttpNoBodyParam {

    private final String url;
    private final java.util.List<String[]> params = new java.util.ArrayList<>();

    RxHttpNoBodyParam(String url) {
        this.url = url;
    }

    public RxHttpNoBodyParam add(String key, Object value) {
        params.add(new String[]{key, value == null ? null : String.valueOf(value)});
        return this;
    }

    public <T> ObservableCall<T> asClass(Class<T> type) {
        return new ObservableCall<>(() -> {
            HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
            for (String[] param : params) {
                builder.addQueryParameter(param[0], param[1]);
            }
            return builder.build();
        }, type);
    }
}
