/*
 * A plain holder that the caller fills in. Nothing here is validated, so any field may be null.
 */
package com.cs.bd.subscribe.client.model;

/**
 * Who opened the subscription page (the entrance), its user agreement and who gets its result.
 */
public class SubscribeConfig {
    /** URL of the user agreement; the page shows no link when null. */
    public String userAgreement;
    public Entrance entrance;
    public ResultCallback resultCallback;

    public static class Entrance {
        /**
         * With id 3 and subId "a", the entrance reports as "3_a".
         */
        public int id;
        /** Reported as "id_subId" when set. */
        public String subId;
    }

    public interface ResultCallback {
        void onResult(SubscribeResult result);
    }
}
