// Stand-in for a library internal that no job reaches; it only lets AppUtils compile.
package com.google.android.gms.internal.play_billing;

import java.io.IOException;

public class L_2 extends IOException {

    public L_2(String message) {
        super(message);
    }

    public static L_2 a() {
        return new L_2("");
    }

    public static L_2 b() {
        return new L_2("");
    }

    public static L_2 c() {
        return new L_2("");
    }

    public static L_2 d() {
        return new L_2("");
    }
}
