package app.handlers;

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
        setStyle(1, 0);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(2131492922, container, false);
        TextView tvAppText =  v.findViewById(2131296865);
        tvAppText.setText(Html.fromHtml(getResources().getString(2131886415)));
        tvAppText.setLinkTextColor(0xffffff88);
        Linkify.addLinks(tvAppText, Linkify.ALL);
        tvAppText.setOnClickListener(new ActionClickListener(this, 1));
        TextView tvPrivacyPolicy =  v.findViewById(2131296862);
        tvPrivacyPolicy.setOnClickListener(new ActionClickListener(this, 2));
        View mainLayout = v.findViewById(2131296571);
        mainLayout.setBackgroundResource(CompatUtils.getThemeBackgroundRes(A_2.theme));

        Button ok = v.findViewById(2131296359);
        ok.setOnClickListener(new ActionClickListener(this, 0));
        return v;
    }


}
