// Stand-in for Google Play Billing (a library internal): the immutable list's empty instance.
package com.google.android.gms.internal.play_billing;

public final class h extends e_2 {

    public static final h e = new h();

    private h() {
        super(new Object[0]);
    }
}
