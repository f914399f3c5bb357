package unnamed;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

/**
 * The feedback given when a code is decoded: a beep, a vibration, or both.
 */
public class BeepManager {
    private final Activity activity;
    private final boolean beep;
    private final boolean vibrate;
    private ToneGenerator tone;

    public BeepManager(Activity activity, boolean beep, boolean vibrate) {
        this.activity = activity;
        this.beep = beep;
        this.vibrate = vibrate;
    }

    /**
     * Readies the beep.
     */
    public void prepare() {
        if (beep && tone == null) {
            tone = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
        }
    }

    /**
     * Gives the feedback for one decode.
     */
    public void playBeepAndVibrate() {
        if (tone != null) {
            tone.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
        }
        if (vibrate) {
            ((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200);
        }
    }

    /**
     * Releases the beep.
     */
    public void close() {
        if (tone != null) {
            tone.release();
            tone = null;
        }
    }
}
