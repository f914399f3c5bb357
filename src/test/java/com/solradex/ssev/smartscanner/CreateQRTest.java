/*
 * Drives ScvCreateQRActivity under Robolectric and checks each code by decoding it with ZXing. It
 * covers plain and coloured codes, the blank-text guard, saving, refused storage permissions, and
 * picking, rotating and cropping a photo for the picture types. The helpers tap the views as a
 * user would: choose taps a button and then one choice in its popup, create types the text and
 * waits for the background task, and pickPhoto feeds a rotated JPEG through the pick intent.
 */
package com.solradex.ssev.smartscanner;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.solradex.ssev.smartscanner.au.ScvCreateQRActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CreateQRTest {
    private ScvCreateQRActivity screen;

    @Before
    public void open() {
        // Storage is granted before the screen starts, so setup avoids the refusal path that
        // refusedStoragePermissionClosesScreen tests.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        screen = Robolectric.buildActivity(ScvCreateQRActivity.class).setup().get();
    }

    /**
     * Turns the ARGB pixels into a luminance source, binarizes it with HybridBinarizer and reads
     * one QR code with TRY_HARDER; a bitmap without a readable code throws and fails the test.
     */
    static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)),
                Collections.singletonMap(DecodeHintType.TRY_HARDER, true)).getText();
    }

    /** Taps the button and then the choice at index in the popup it shows. */
    private void choose(int button, int index) {
        screen.findViewById(button).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        ((ViewGroup) ((ViewGroup) popup.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(index).performClick();
        // Every choice dismisses its popup after acting, so a popup that is still showing means
        // the tap went unhandled.
        assertFalse(popup.isShowing());
    }

    /** Makes a code of the type from the text and returns what iv_qr shows. */
    private Bitmap create(String text, int type) throws Exception {
        ((EditText) screen.findViewById(R.id.et)).setText(text);
        choose(R.id.iv_create, type);
        // Blocks until the background task ends, then idles the main looper so that main-thread
        // work queued in the meantime runs before iv_qr's drawable is read.
        screen.task.get();
        shadowOf(Looper.getMainLooper()).idle();
        return ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.iv_qr)).getDrawable()).getBitmap();
    }

    /** Picks a 300x200 photo stored with an EXIF rotation of 90 and crops it with ok. */
    private void pickPhoto() throws Exception {
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(0xFFE0C090);
        Paint paint = new Paint();
        paint.setColor(0xFF90C0E0);
        canvas.drawCircle(150, 100, 70, paint);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        // The pixels stay 300 wide by 200 tall, but the rotate-90 tag tells readers to show the
        // picture turned, 200 wide by 300 tall, which is what the tests expect of
        // backgroundBitmap.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        screen.findViewById(R.id.select).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void plainCodeDecodesToTextWithProgressShownAndClosed() throws Exception {
        // Decoding the shown bitmap back to its input proves type 0 is readable; the progress
        // dialog must have been shown and already closed.
        assertEquals("hello QR", decode(create("hello QR", 0)));
        assertTrue(ShadowDialog.getShownDialogs().contains(screen.progressDialog));
        assertFalse(screen.progressDialog.isShowing());
    }

    @Test
    public void blankTextMakesNothing() {
        ((EditText) screen.findViewById(R.id.et)).setText("   ");
        screen.findViewById(R.id.iv_create).performClick();
        // Three spaces count as blank text: the screen shows the hint toast and opens no dialog,
        // neither the type popup nor the progress dialog.
        assertEquals(screen.getString(R.string.input_text_hint), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void colourRemakesCodeOnlyWhenItChanges() throws Exception {
        create("colour", 0);
        // Index 2 of ColorPopup.COLORS is 0xFFB71C1C, so the remade code's dark modules take that
        // colour.
        choose(R.id.math_function, 2);
        screen.task.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("colour", decode(screen.resultBitmap));
        // With the default 10 px module, pixel (45, 45) falls on a dark finder-pattern module
        // whether the code has the 40 px margin (module 0, 0) or not (module 4, 4).
        assertEquals(0xFFB71C1C, screen.resultBitmap.getPixel(45, 45));
        Object task = screen.task;
        choose(R.id.math_function, 2);
        ((EditText) screen.findViewById(R.id.et)).setText("");
        // Choosing the same colour again, and then black with empty text, must both leave the task
        // unchanged: there is no remake without a new colour and none without text.
        choose(R.id.math_function, 0);
        assertSame(task, screen.task);
    }

    @Test
    public void saveWritesJpegAndRegistersIt() throws Exception {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + screen.getString(R.string.app_name) + "/qr_code.jpg";
        screen.findViewById(R.id.download).performClick();
        // Before any code exists, saving only shows the no_qr_hint toast and writes no file.
        assertEquals(screen.getString(R.string.no_qr_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(path).exists());
        create("save me", 0);
        screen.findViewById(R.id.download).performClick();
        assertTrue(new File(path).length() > 0);
        // The test's first broadcast must be the media scan request, and its path must be the
        // saved file's path.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(path, scan.getData().getPath());
    }

    @Test
    public void refusedStoragePermissionClosesScreen() {
        // With both storage permissions denied, the screen asks for them on start; answering
        // request code 1 with two denials must finish it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        screen = Robolectric.buildActivity(ScvCreateQRActivity.class).setup().get();
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        screen.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(screen.isFinishing());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        screen = Robolectric.buildActivity(ScvCreateQRActivity.class).setup().get();
        // Write is granted and read refused in the answer, which must show the
        // double_check_read_permission toast and still finish the screen.
        screen.onRequestPermissionsResult(1, new String[]{READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(screen.getString(R.string.double_check_read_permission), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void pickedPhotoShowsUprightAndOkCropsIt() throws Exception {
        pickPhoto();
        Bitmap picked = screen.backgroundBitmap;
        screen.findViewById(R.id.select).performClick();
        // A cancelled pick, an http URI and a missing file must each be ignored, leaving the first
        // picked bitmap in place.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        screen.findViewById(R.id.select).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.parse("http://example.com/a.jpg")));
        screen.findViewById(R.id.select).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/no/such/photo.jpg"))));
        assertSame(picked, screen.backgroundBitmap);
        // The stored photo is 300x200 with a rotate-90 tag, so the upright bitmap is 200 wide and
        // 300 tall.
        assertEquals(200, screen.backgroundBitmap.getWidth());
        assertEquals(300, screen.backgroundBitmap.getHeight());
        assertEquals(View.VISIBLE, screen.frameLayout.getVisibility());
        assertSame(picked, ((BitmapDrawable) screen.sourceImageView.getDrawable()).getBitmap());
        ((EditText) screen.findViewById(R.id.et)).setText("not cropped yet");
        screen.findViewById(R.id.iv_create).performClick();
        // Before ok there is no crop, so the type popup offers only type 0 and holds one button.
        assertEquals(1, ((ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0)).getChildCount());
        screen.findViewById(R.id.ok).performClick();
        assertEquals(View.GONE, screen.frameLayout.getVisibility());
        // Ok hides the crop frame and produces a square crop, which qrImageView then shows.
        assertEquals(screen.croppedBitmap.getWidth(), screen.croppedBitmap.getHeight());
        assertSame(screen.croppedBitmap, ((BitmapDrawable) screen.qrImageView.getDrawable()).getBitmap());
    }

    @Test
    public void photoTypesDecode() throws Exception {
        pickPhoto();
        // Crops first, because types 1 to 3 need a crop, then checks that each photo type still
        // decodes.
        screen.findViewById(R.id.ok).performClick();
        assertEquals("picture", decode(create("picture", 1)));
        Bitmap logo = create("logo", 2);
        assertEquals("logo", decode(logo));
        // The logo type's centre pixel must be neither white nor black, so something other than
        // plain modules is drawn there.
        int centre = logo.getPixel(logo.getWidth() / 2, logo.getHeight() / 2);
        assertNotEquals(Color.WHITE, centre);
        assertNotEquals(Color.BLACK, centre);
        Bitmap onPhoto = create("on photo", 3);
        // The on-photo type keeps the upright photo's 200x300 size instead of producing a square
        // code.
        assertEquals(200, onPhoto.getWidth());
        assertEquals(300, onPhoto.getHeight());
        assertEquals("on photo", decode(onPhoto));
    }
}
