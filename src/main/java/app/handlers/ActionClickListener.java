package app.handlers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

public final class ActionClickListener implements View.OnClickListener {
    public final int action;
    public final AboutFragment owner;

    public ActionClickListener(AboutFragment owner, int what)
    {
        action = what;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
       switch (action) { case 0: {
        AboutFragment foo = owner;
        Uri uri = Uri.parse("market://details?id=" + foo.requireContext().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            foo.getContext().startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(foo.getContext(),
                    foo.getContext().getString(2131886278),
                    Toast.LENGTH_LONG).show();
        }
    } return;
case 1: {
        AboutFragment foo = owner;
        String[] TO = {foo.getString(2131886182)};
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", TO[0], null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, foo.getString(2131886110) + ", " + foo.getString(2131886421));
        Intent mailer = Intent.createChooser(emailIntent, "Choose an Email client :");
        Object host = foo.getHost();
        if (host == null) {
            throw new IllegalStateException("Fragment " + foo + " not attached to Activity");
        }
        foo.startActivity(mailer, null);
    } return;
default: {
        AboutFragment foo = owner;
        FragmentManager fm = foo.requireActivity().getSupportFragmentManager();
        RawTextFragment privacyFragment = new RawTextFragment();
        privacyFragment.show(fm, "privacy_dialog");
    }}}
}
