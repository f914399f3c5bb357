package unnamed;

import java.io.Serializable;

/**
 * The capture screen's configuration, handed on as the extra "zxingConfig".
 */
public class ZxingConfig implements Serializable {
    public boolean beep;
    public boolean vibrate;
    /** Colour resource ids of the scan frame's corners, its lines and the scan line. */
    public int cornerColor, frameLineColor, scanLineColor;
}
