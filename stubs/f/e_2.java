// Stand-in for an RxJava-like library (obfuscated package f): a scheduler over an executor.
package f;

import java.util.concurrent.Executor;

public class e_2 {
    final Executor executor;

    public e_2(Executor executor) {
        this.executor = executor;
    }
}
