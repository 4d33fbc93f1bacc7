/*
 * Dialog that shows the bundled privacy_policy raw resource as plain text on a background panel
 * chosen by CompatUtils from the current theme value. ActionClickListener opens it from the About
 * screen.
 */
package app.handlers;

import com.selverel.zaldero.R;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.internal.play_billing.A_2;

import app.compat.CompatUtils;
import zaldero.util.AppUtils;
import androidx.appcompat.app.AppCompatDialogFragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class RawTextFragment extends AppCompatDialogFragment {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(1, 0);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_raw_text, container, false);
        TextView tvAppText =  v.findViewById(R.id.tv_privacy);
        InputStream is = requireContext().getResources().openRawResource(R.raw.privacy_policy);
        // Without a charset argument, InputStreamReader decodes with the platform default charset.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String text = null;
        String line;
        try {
            // Each line is rejoined with '\n', so the text ends in a newline; for example,
            // "a\r\nb" becomes "a\nb\n".
            while((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
            text = sb.toString();
        } catch (IOException  ignored) {
        } finally {
            AppUtils.closeQuietly(reader);
        }
        tvAppText.setText(text);

        View mainLayout = v.findViewById(R.id.text_panel);
        mainLayout.setBackgroundResource(CompatUtils.getThemeBackgroundRes(A_2.theme));
        return v;
    }

}
