// Stand-in for the maker's GDPR SDK (com.cs.bd.gdpr): its config.
package com.cs.bd.gdpr.core;

public class c_2 {
    /** Product id (cid). */
    public int a;
    /** Whether this user must give consent. */
    public boolean b;
    public boolean c;
    public boolean d;
}
