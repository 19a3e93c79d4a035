// Stand-in for an RxJava-like library (obfuscated package f): an observable that runs its source on a scheduler and hands what it emits to the observer.
package f;

public class b_2<T> {
    private final d_2<T> source;
    private e_2 scheduler;

    private b_2(d_2<T> source) {
        this.source = source;
    }

    /** create */
    public static <T> b_2<T> a(d_2<T> source) {
        return new b_2<>(source);
    }

    /** subscribeOn */
    public b_2<T> a(e_2 scheduler) {
        this.scheduler = scheduler;
        return this;
    }

    /** subscribe */
    public void a(final g_2<? super T> observer) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                try {
                    source.a(new c_2<T>() {
                        public void onNext(T value) { observer.onNext(value); }
                        public void onError(Throwable error) { observer.onError(error); }
                        public void onComplete() { observer.onComplete(); }
                    });
                } catch (Throwable e) {
                    observer.onError(e);
                }
            }
        };
        if (scheduler == null) {
            run.run();
        } else {
            scheduler.executor.execute(run);
        }
    }
}
