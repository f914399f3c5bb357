package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

/**
 * The base of the choice popups: a dialog whose content is a list of choices.
 */
public class ChoicePopup {
    /** How the popup shows. */
    public final Layout a;
    protected final Activity activity;
    protected final LinearLayout content;
    private final Dialog dialog;

    public ChoicePopup(Activity activity) {
        this.activity = activity;
        content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        a = new Layout();
    }

    public class Layout {
        /**
         * Places the popup at the bottom, full width.
         */
        public void l() {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        /**
         * Flag 256 is whether a touch outside closes the popup.
         */
        public void a(int flag, boolean on) {
            if (flag == 256) {
                dialog.setCanceledOnTouchOutside(on);
            }
        }
    }

    /**
     * Shows the popup over the screen; a dialog has no anchor, so the anchor and both flags are
     * not read.
     */
    public void a(View anchor, boolean below, boolean animate) {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
