/*
 * Turns ON_START and ON_STOP events into calls on the held App, skipping calls where the boolean
 * is set; other events are ignored.
 */
package com.selverel.zaldero;

import b.n.e;
import b.n.g;
import b.n.k;
import b.n.o;

public class App_LifecycleAdapter implements e {
    public final App app;

    public App_LifecycleAdapter(App app) {
        this.app = app;
    }

    // Forwards lifecycle start/stop events to the application callbacks
    @Override
    public void a(k owner, g.a_2 event, boolean onAny, o logger) {
        int i = logger != null ? 1 : 0;
        if (onAny) {
            return;
        }
        if (event == g.a_2.ON_START) {
            // A non-null o argument gates each callback, which runs only if a, given the
            // callback's name and 1, returns true.
            if (i == 0 || logger.a("onMoveToForeground", 1)) {
                this.app.onMoveToForeground();
            }
        } else if (event == g.a_2.ON_STOP && (i == 0 || logger.a("onMoveToBackground", 1))) {
            this.app.onMoveToBackground();
        }
    }
}
