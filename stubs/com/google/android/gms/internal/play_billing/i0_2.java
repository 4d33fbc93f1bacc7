// Stand-in for a library internal that no job reaches; it only lets AppUtils compile.
package com.google.android.gms.internal.play_billing;

import parsing.ParseResult;

public interface i0_2 {

    D_2 a();

    void c(Object value);

    void e(Object value, byte[] buf, int pos, int limit, ParseResult result);
}
