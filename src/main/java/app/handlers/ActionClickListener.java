package app.handlers;

import com.selverel.zaldero.R;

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
        AboutFragment fragment = owner;
        Uri uri = Uri.parse("market://details?id=" + fragment.requireContext().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            fragment.getContext().startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(fragment.getContext(),
                    fragment.getContext().getString(R.string.no_store_app),
                    Toast.LENGTH_LONG).show();
        }
    } return;
case 1: {
        AboutFragment fragment = owner;
        String[] TO = {fragment.getString(R.string.feedback_email)};
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", TO[0], null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, fragment.getString(R.string.feedback_subject_app) + ", " + fragment.getString(R.string.feedback_subject_topic));
        Intent mailer = Intent.createChooser(emailIntent, "Choose an Email client :");
        Object host = fragment.getHost();
        if (host == null) {
            throw new IllegalStateException("Fragment " + fragment + " not attached to Activity");
        }
        fragment.startActivity(mailer, null);
    } return;
default: {
        AboutFragment fragment = owner;
        FragmentManager fm = fragment.requireActivity().getSupportFragmentManager();
        RawTextFragment privacyFragment = new RawTextFragment();
        privacyFragment.show(fm, "privacy_dialog");
    }}}
}
