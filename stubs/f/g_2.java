// Stand-in for an RxJava-like library (obfuscated package f): the observer.
package f;

public interface g_2<T> extends c_2<T> {
}
