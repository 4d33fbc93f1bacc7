// Stand-in for a library internal that no job reaches; it only lets AppUtils compile.
package com.google.android.gms.internal.play_billing;

public class l0_2 {

    public static l0_2 b() {
        return null;
    }

    public void c(int tag, Object value) {
    }
}
