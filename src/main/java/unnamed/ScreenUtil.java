package unnamed;

import android.content.res.Resources;

/**
 * Screen measures.
 */
public class ScreenUtil {
    /**
     * The screen height in px.
     */
    public static int screenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
