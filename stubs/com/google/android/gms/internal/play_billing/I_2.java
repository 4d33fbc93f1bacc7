// Stand-in for a library internal that no job reaches; it only lets AppUtils compile.
package com.google.android.gms.internal.play_billing;

public interface I_2 {

    boolean add(Object value);
}
