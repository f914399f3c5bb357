package unnamed;

import android.content.res.Resources;

/**
 * Screen measures.
 */
public class zo {
    /**
     * The screen height in px.
     */
    public static int a() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
