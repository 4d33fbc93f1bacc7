/*
 * Each listener keeps its AboutFragment and uses that fragment's context, strings and activity.
 * The fragment must still be attached when a click arrives, because requireContext,
 * requireActivity and the host check all throw when it is not.
 */
package app.handlers;

import com.selverel.zaldero.R;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

/**
 * Clicks on the About screen: 0 the rate button opens the store page, 1 the about text starts a
 * feedback mail, any other the privacy line opens the privacy policy.
 */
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
        Uri uri = Uri.parse("market://details?id=" + owner.requireContext().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            owner.getContext().startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(owner.getContext(),
                    owner.getContext().getString(R.string.no_store_app),
                    Toast.LENGTH_LONG).show();
        }
    } return;
case 1: {
        String[] TO = {owner.getString(R.string.feedback_email)};
        // ACTION_SENDTO with a mailto URI limits the chooser to mail apps, and only the first
        // entry of TO becomes the recipient.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", TO[0], null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, owner.getString(R.string.feedback_subject_app) + ", " + owner.getString(R.string.feedback_subject_topic));
        Intent mailer = Intent.createChooser(emailIntent, "Choose an Email client :");
        Object host = owner.getHost();
        // Fails with a clear IllegalStateException when the fragment is detached, before
        // startActivity is reached.
        if (host == null) {
            throw new IllegalStateException("Fragment " + owner + " not attached to Activity");
        }
        owner.startActivity(mailer, null);
    } return;
default: {
        FragmentManager fm = owner.requireActivity().getSupportFragmentManager();
        RawTextFragment privacyFragment = new RawTextFragment();
        privacyFragment.show(fm, "privacy_dialog");
    }}}
}
