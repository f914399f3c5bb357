/*
 * Lays the COLORS swatches side by side, each 0 wide with weight 1 and 120 px tall, so they share
 * the width equally. Tapping one hands its colour to the screen and closes the popup.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.solradex.ssev.smartscanner.au.ScvCreateQRActivity;

/**
 * The colour swatches for the code.
 */
public class ColorPopup extends ChoicePopup {
    public static final int[] COLORS = {Color.BLACK, 0xFF1A237E, 0xFFB71C1C, 0xFF1B5E20, 0xFF4A148C};

    public ColorPopup(Activity activity) {
        super(activity);
        content.setOrientation(LinearLayout.HORIZONTAL);
        for (final int color : COLORS) {
            View swatch = new View(activity);
            swatch.setBackgroundColor(color);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ScvCreateQRActivity) activity).setColor(color);
                    dismiss();
                }
            });
            content.addView(swatch, new LinearLayout.LayoutParams(0, 120, 1));
        }
    }
}
