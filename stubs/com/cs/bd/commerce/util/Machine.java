// Stand-in for the maker's commerce util device facts.
package com.cs.bd.commerce.util;

import android.os.Build;

public class Machine {
    public static final boolean IS_HONEYCOMB = Build.VERSION.SDK_INT >= 11;
}
