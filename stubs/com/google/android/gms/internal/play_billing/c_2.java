// Stand-in for Google Play Billing (a library internal): the empty-list iterator; only e_2.b's type.
package com.google.android.gms.internal.play_billing;

public class c_2 {
}
