package unnamed;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages. {@link #context} is set by App.onCreate.
 */
public class ToastUtil {
    public static Context context;

    public static void show(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
