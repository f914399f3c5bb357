/*
 * Runs whole scan flows under Robolectric. Tapping the scan card starts the capture screen, a
 * synthetic preview frame is pushed through its camera callback, and the capture result is fed
 * back to home, which should store the text and open the result screen. Further tests cover the
 * capture configuration, cancelling, the result screen's copy, share and open actions, and the
 * history list.
 */
package com.solradex.ssev.smartscanner;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.solradex.ssev.smartscanner.au.SdfMainActivity;
import com.solradex.ssev.smartscanner.au.SsrResultActivity;
import com.solradex.ssev.smartscanner.au.SyvHistoryActivity;
import com.zxsvc.sxci.SxcCaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import unnamed.ZxingConfig;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    private SdfMainActivity home;

    @Before
    public void openHome() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        home = Robolectric.buildActivity(SdfMainActivity.class).setup().get();
    }

    /** A 640x480 NV21 preview frame: the code of the text, or a blank picture for null. */
    static byte[] frame(String text) throws Exception {
        // An NV21 frame holds a full-size luminance plane of 640x480 bytes followed by a half-size
        // interleaved chroma plane, so 640*480*3/2 = 460800 bytes.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        // Filling with 255 makes the luminance plane white; only that plane is then overwritten
        // with code pixels.
        Arrays.fill(frame, (byte) 255);
        if (text != null) {
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
            for (int y = 0; y < 400; y++) {
                for (int x = 0; x < 400; x++) {
                    // The 400x400 code sits in the centre (120 + 400 + 120 = 640 across, 40 + 400
                    // + 40 = 480 down), with dark modules as luminance 0 and light ones as 255.
                    frame[(y + 40) * 640 + x + 120] = (byte) (code.get(x, y) ? 0 : 255);
                }
            }
        }
        return frame;
    }

    /** Taps the scan card and opens the capture screen it asks for. */
    private SxcCaptureActivity openCapture() {
        home.findViewById(R.id.scan_card).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(SxcCaptureActivity.class, intent).setup().get();
    }

    /** Scans the text and returns the screen that opens for it. */
    private Intent scan(String text) throws Exception {
        SxcCaptureActivity capture = openCapture();
        // Pushes the frame through the shadow camera's preview callback; a readable code must
        // finish the capture screen.
        shadowOf(capture.camera).invokePreviewCallback(frame(text));
        assertTrue(capture.isFinishing());
        // Hands capture's result code and data back to home as if capture had returned to it, then
        // returns whatever home starts next.
        shadowOf(home).receiveResult(capture.getIntent(), shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        return shadowOf(home).getNextStartedActivity();
    }

    private long rows() {
        // Counts history rows; each test is expected to start with none, as the cancel test shows.
        return DatabaseUtils.queryNumEntries(App.database(), "scan_ssv_history");
    }

    @Test
    public void scannedCodeOpensResultScreenAndIsStored() throws Exception {
        Intent opened = scan("https://example.com/a");
        SsrResultActivity result = Robolectric.buildActivity(SsrResultActivity.class, opened).setup().get();
        // r2 must show the decoded text and the title must read scan_result; a second scan must
        // leave two stored rows.
        assertEquals("https://example.com/a", ((TextView) result.findViewById(R.id.r2)).getText().toString());
        assertEquals(result.getString(R.string.scan_result), ((TextView) result.titleBar.getChildAt(1)).getText().toString());
        scan("second");
        assertEquals(2, rows());
    }

    @Test
    public void captureReadsConfigAndWaitsOnFramesWithoutCode() throws Exception {
        SxcCaptureActivity capture = openCapture();
        // The config travels as the Serializable extra "zxingConfig"; home is expected to turn the
        // beep on, vibration off, and use grey_200 for the corners.
        ZxingConfig config = (ZxingConfig) capture.getIntent().getSerializableExtra("zxingConfig");
        assertTrue(config.beep);
        assertFalse(config.vibrate);
        assertEquals(R.color.grey_200, config.cornerColor);
        // A blank frame holds no code, so capture keeps waiting; back then ends it with
        // RESULT_CANCELED.
        shadowOf(capture.camera).invokePreviewCallback(frame(null));
        assertFalse(capture.isFinishing());
        capture.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());
    }

    @Test
    public void cancelledScanStoresAndOpensNothing() {
        SxcCaptureActivity capture = openCapture();
        capture.onBackPressed();
        // A cancelled result with no data must start nothing and store nothing.
        shadowOf(home).receiveResult(capture.getIntent(), Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(0, rows());
    }

    @Test
    public void resultScreenCopiesSharesAndOpens() {
        SsrResultActivity.start(home, "https://example.com/a");
        SsrResultActivity result = Robolectric.buildActivity(SsrResultActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Copy must put the text on the clipboard and show a toast; the download button must share
        // the text as ACTION_SEND; open_link must view it.
        result.findViewById(R.id.copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) result.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://example.com/a", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(result.getString(R.string.copy_success), ShadowToast.getTextOfLatestToast());
        result.findViewById(R.id.download).performClick();
        Intent share = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://example.com/a", share.getStringExtra(Intent.EXTRA_TEXT));
        result.findViewById(R.id.open_link).performClick();
        Intent open = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://example.com/a", open.getDataString());
        // The session extra is the key that marks the view intent as a Custom Tabs launch.
        assertTrue(open.getExtras().containsKey("android.support.customtabs.extra.SESSION"));
    }

    @Test
    public void historyListsScansNewestFirstAndOpensOne() throws Exception {
        scan("first");
        scan("second");
        home.findViewById(R.id.history_text_view).performClick();
        SyvHistoryActivity history = Robolectric.buildActivity(SyvHistoryActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView list = history.findViewById(R.id.history_list);
        assertEquals(2, list.getAdapter().getCount());
        // Newest comes first, so "second" is row 0 and "first" is row 1; tapping row 1 must open
        // "first".
        assertEquals("second", list.getAdapter().getItem(0));
        assertEquals("first", list.getAdapter().getItem(1));
        list.performItemClick(null, 1, 0);
        SsrResultActivity result = Robolectric.buildActivity(SsrResultActivity.class, shadowOf(history).getNextStartedActivity()).setup().get();
        assertEquals("first", ((TextView) result.findViewById(R.id.r2)).getText().toString());
    }

    @Test
    public void historyIsEmptyWithoutScans() {
        // With nothing scanned, the history adapter is empty.
        SyvHistoryActivity history = Robolectric.buildActivity(SyvHistoryActivity.class).setup().get();
        assertEquals(0, ((ListView) history.findViewById(R.id.history_list)).getAdapter().getCount());
    }
}
