// Stand-in for an RxJava-like library (obfuscated package f): the observable source.
package f;

public interface d_2<T> {
    void a(c_2<T> emitter) throws Exception;
}
