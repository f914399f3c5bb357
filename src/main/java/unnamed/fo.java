package unnamed;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages. {@link #d} is set by App.onCreate.
 */
public class fo {
    public static Context d;

    public static void a(String message) {
        Toast.makeText(d, message, Toast.LENGTH_SHORT).show();
    }
}
