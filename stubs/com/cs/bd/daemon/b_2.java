// Stand-in for the maker's keep-alive daemon SDK (com.cs.bd.daemon): the config of the two processes.
package com.cs.bd.daemon;

public class b_2 {
    public final a_2 a;
    public final a_2 b;

    public b_2(a_2 persistent, a_2 daemon) {
        this.a = persistent;
        this.b = daemon;
    }

    public static class a_2 {
        public final String a, b, c;

        public a_2(String processName, String serviceName, String receiverName) {
            a = processName;
            b = serviceName;
            c = receiverName;
        }

        @Override
        public String toString() {
            return "{process:" + a + ", service:" + b + ", receiver:" + c + "}";
        }
    }
}
