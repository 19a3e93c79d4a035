// Stand-in for an RxJava-like library (obfuscated package f): the io scheduler.
package f.f;

import java.util.concurrent.Executors;

public class a_2 {
    private static final f.e_2 IO = new f.e_2(Executors.newCachedThreadPool());

    public static f.e_2 a() {
        return IO;
    }
}
