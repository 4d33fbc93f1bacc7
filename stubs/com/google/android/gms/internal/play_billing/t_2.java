// Stand-in for a library internal that no job reaches; it only lets AppUtils and CompatUtils compile.
package com.google.android.gms.internal.play_billing;

public class t_2 {

    public static t_2 c;

    public static t_2 i(byte[] bytes, int offset, int length) {
        return null;
    }

    public int g() {
        return 0;
    }

    public byte e(int index) {
        return 0;
    }
}
