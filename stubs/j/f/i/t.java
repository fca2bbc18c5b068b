// Stand-in for the HTTP helper's GET request (called as j.f.i.t): s adds a query parameter,
// b names the class the JSON answer is read into.
package j.f.i;

import okhttp3.HttpUrl;

public class t {

    private final String url;
    private final java.util.List<String[]> params = new java.util.ArrayList<>();

    t(String url) {
        this.url = url;
    }

    public t s(String key, Object value) {
        params.add(new String[]{key, value == null ? null : String.valueOf(value)});
        return this;
    }

    public <T> ObservableCall<T> b(Class<T> type) {
        return new ObservableCall<>(() -> {
            HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
            for (String[] param : params) {
                builder.addQueryParameter(param[0], param[1]);
            }
            return builder.build();
        }, type);
    }
}
