// Stand-in for an RxJava-like library (obfuscated package f): the emitter a source pushes to.
package f;

public interface c_2<T> {
    void onNext(T value);

    void onError(Throwable error);

    void onComplete();
}
