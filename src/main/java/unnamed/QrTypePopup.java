/*
 * Adds one button per name in the qr_types array, or only the first when hasCrop is false. A tap
 * passes the button's index to the screen's generateQr as the type and then closes the popup.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.solradex.ssev.smartscanner.R;
import com.solradex.ssev.smartscanner.au.ScvCreateQRActivity;

/**
 * The code type chooser. Type 0, the plain code, is always offered; types 1 to 3 need the photo
 * cropped with "ok".
 */
public class QrTypePopup extends ChoicePopup {
    public QrTypePopup(Activity activity, boolean hasCrop) {
        super(activity);
        String[] names = activity.getResources().getStringArray(R.array.qr_types);
        // Without a crop the loop bound is 1, so only type 0 is offered; the tests check for this
        // as a popup with one child.
        for (int type = 0; type < (hasCrop ? names.length : 1); type++) {
            final int chosen = type;
            Button button = new Button(activity);
            button.setText(names[type]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ScvCreateQRActivity) activity).generateQr(chosen);
                    dismiss();
                }
            });
            content.addView(button);
        }
    }
}
