// Stand-in for a library internal that no job reaches; it only lets AppUtils compile.
package com.google.android.gms.internal.play_billing;

import parsing.ParseResult;

public class a0_2 {

    public int t(Object value, byte[] buf, int pos, int limit, int endGroup, ParseResult result) {
        return 0;
    }
}
