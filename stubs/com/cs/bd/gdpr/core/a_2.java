// Stand-in for the maker's GDPR SDK (com.cs.bd.gdpr): holder of the consent callback type.
package com.cs.bd.gdpr.core;

public class a_2 {
    public interface b_2 {
        void a(boolean needsConsent);
    }
}
