/*
 * Message dialog with up to two buttons. The message comes from the "string" argument. The button
 * texts and click listeners are public fields that the caller sets before the view is created, and
 * a button whose listener is null is hidden.
 */
package app.handlers;

import com.selverel.zaldero.R;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;

public class ButtonDialogFragment extends AppCompatDialogFragment {

    public String message;

    public String positiveText;

    public String negativeText;

    public View.OnClickListener positiveListener = null;

    public View.OnClickListener negativeListener = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        message = requireArguments().getString("string");
        setStyle(0, 2131951909);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(2131492902, container, false);
        TextView tvMessage =  v.findViewById(R.id.tv_message);
        tvMessage.setText(message);
        Button btnPositive =  v.findViewById(2131296375);
        btnPositive.setOnClickListener(positiveListener);
        btnPositive.setText(positiveText);
        // With a null listener, hasOnClickListeners returns false and the button is removed from
        // the layout. For example, setting only positiveListener leaves a single button.
        if(!btnPositive.hasOnClickListeners()) {
            btnPositive.setVisibility(View.GONE);
        }

        Button btnNegative =  v.findViewById(2131296373);
        btnNegative.setOnClickListener(negativeListener);
        btnNegative.setText(negativeText);
        if(!btnNegative.hasOnClickListeners()) {
            btnNegative.setVisibility(View.GONE);
        }

        return v;
    }

}
