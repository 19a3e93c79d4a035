// Stand-in for the fungame ad SDK (com.fungame.advertisingsdk): the registry of ad modules by position.
package com.fungame.advertisingsdk.adsdk;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class a_2 {
    public static boolean a;
    private static final a_2 INSTANCE = new a_2();
    public final Modules b = new Modules();
    public final Positions c = new Positions();

    public static a_2 a() {
        return INSTANCE;
    }

    public static class Modules {
        public final Map<Integer, b_2> a = new HashMap<>();
    }

    public static class Positions {
        public final Set<Integer> taken = new HashSet<>();

        public void c(int position) {
            taken.remove(position);
        }
    }
}
