package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * The progress dialog: a spinner.
 */
public class wn extends Dialog {
    public wn(Context context, int theme) {
        super(context, theme);
        setContentView(new ProgressBar(context));
    }
}
