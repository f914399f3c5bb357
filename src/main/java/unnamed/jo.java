package unnamed;

import java.io.Serializable;

/**
 * The capture screen's configuration, handed on as the extra "zxingConfig".
 */
public class jo implements Serializable {
    /** Beep on a decode. */
    public boolean f;
    /** Vibrate on a decode. */
    public boolean g;
    /** Colour resource ids of the scan frame's corners, its lines and the scan line. */
    public int h, i, j;
}
