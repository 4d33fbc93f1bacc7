// Stand-in for a library internal that no job reaches; it only lets AppUtils compile.
package com.google.android.gms.internal.play_billing;

public class E_2 {

    public void h(int value) {
    }
}
