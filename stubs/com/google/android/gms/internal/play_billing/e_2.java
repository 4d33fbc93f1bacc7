// Stand-in for Google Play Billing (a library internal): an immutable list.
package com.google.android.gms.internal.play_billing;

import java.util.AbstractList;
import java.util.Collection;

public class e_2 extends AbstractList {

    public static final c_2 b = new c_2();

    final Object[] items;

    e_2(Object[] items) {
        this.items = items;
    }

    public static e_2 l(Collection items) {
        return new e_2(items.toArray());
    }

    @Override
    public Object get(int index) {
        return items[index];
    }

    @Override
    public int size() {
        return items.length;
    }
}
