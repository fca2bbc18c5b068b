// Stand-in for the reactive library's observer base (called as f.a.a.g.a): e receives the one
// value, then onComplete is called; on failure only onError is called.
package f.a.a.g;

public abstract class a<T> {

    public abstract void e(T value);

    public abstract void onError(Throwable throwable);

    public abstract void onComplete();
}
