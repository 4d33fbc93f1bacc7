/*
 * Shows the About dialog. The about_text string is rendered as HTML, and its URLs, emails and
 * phone numbers are linkified. Three clicks go to ActionClickListener: code 0 for the rate button,
 * 1 for the about text and 2 for the privacy line. The panel background is chosen by CompatUtils
 * from the current theme value.
 */
package app.handlers;

import com.selverel.zaldero.R;

import android.os.Bundle;
import android.text.Html;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.internal.play_billing.A_2;

import app.compat.CompatUtils;
import androidx.appcompat.app.AppCompatDialogFragment;

public class AboutFragment extends AppCompatDialogFragment {


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme id 0 leaves the fragment's default dialog theme in place.
        setStyle(1, 0);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_about, container, false);
        TextView tvAppText =  v.findViewById(R.id.tv_about);
        tvAppText.setText(Html.fromHtml(getResources().getString(R.string.about_text)));
        tvAppText.setLinkTextColor(0xffffff88);
        // This must run after setText, because Linkify scans the text that is already in the view
        // and turns the matches into clickable spans.
        Linkify.addLinks(tvAppText, Linkify.ALL);
        tvAppText.setOnClickListener(new ActionClickListener(this, 1));
        TextView tvPrivacyPolicy =  v.findViewById(R.id.tv_privacy);
        tvPrivacyPolicy.setOnClickListener(new ActionClickListener(this, 2));
        View mainLayout = v.findViewById(R.id.text_panel);
        mainLayout.setBackgroundResource(CompatUtils.getThemeBackgroundRes(A_2.theme));

        Button ok = v.findViewById(R.id.rate_button);
        ok.setOnClickListener(new ActionClickListener(this, 0));
        return v;
    }


}
