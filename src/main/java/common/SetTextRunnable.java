package common;

import android.widget.TextView;

// Puts a text on a view from the main thread (kind 4: a product's price on its donate button).
public final class SetTextRunnable implements Runnable {

    public final TextView view;

    public final int kind;

    public final String text;

    public SetTextRunnable(TextView view, int kind, String text) {
        this.view = view;
        this.kind = kind;
        this.text = text;
    }

    @Override
    public final void run() {
        view.setText(text);
    }
}
