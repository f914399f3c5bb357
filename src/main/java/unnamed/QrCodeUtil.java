package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;

/**
 * Makes QR code bitmaps: {@link #moduleSize} px per module, dark modules in the given colour.
 */
public class QrCodeUtil {
    /** The module size in px. */
    public static int moduleSize = 10;
    public static int u;

    /**
     * The plain code, with a 4-module white margin when margin is true.
     */
    public static Bitmap createQrCode(String text, boolean margin, int color) {
        return createQrCode(text, null, margin, color);
    }

    /**
     * The picture code: the picture, lightened, fills the content area and the dark modules are
     * drawn over it. With no picture the content area is white. Null when the text can't be
     * encoded.
     */
    public static Bitmap createQrCode(String text, Bitmap picture, boolean margin, int color) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.MARGIN, 0);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0, hints);
        } catch (WriterException e) {
            return null;
        }
        int quiet = margin ? 4 * moduleSize : 0;
        int content = matrix.getWidth() * moduleSize;
        Bitmap bitmap = Bitmap.createBitmap(content + 2 * quiet, content + 2 * quiet, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        if (picture != null) {
            Rect area = new Rect(quiet, quiet, quiet + content, quiet + content);
            canvas.drawBitmap(picture, null, area, null);
            // Light modules must stay light enough to read.
            paint.setColor(0xB3FFFFFF);
            canvas.drawRect(area, paint);
        }
        paint.setColor(color);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                if (matrix.get(x, y)) {
                    canvas.drawRect(quiet + x * moduleSize, quiet + y * moduleSize,
                            quiet + (x + 1) * moduleSize, quiet + (y + 1) * moduleSize, paint);
                }
            }
        }
        return bitmap;
    }

    /**
     * Rounds the bitmap's corners in place: pixels outside a rounded rectangle of corner radius r
     * take the colour.
     */
    public static void roundCorners(Bitmap bitmap, int r, int color) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float dx = x + 0.5f - Math.max(r, Math.min(x + 0.5f, width - r));
                float dy = y + 0.5f - Math.max(r, Math.min(y + 0.5f, height - r));
                if (dx * dx + dy * dy > r * r) {
                    bitmap.setPixel(x, y, color);
                }
            }
        }
    }

    /**
     * Makes a saved picture known to the gallery.
     */
    public static void addToGallery(Context context, File file) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }
}
