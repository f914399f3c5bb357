/*
 * Builds a QR code from the typed text in one of four styles and saves it as a JPEG. Picking a
 * gallery photo decodes it, applies its EXIF rotation into backgroundBitmap and shows it in a crop
 * view. Pressing ok stores the crop in croppedBitmap and cropRect. generateQr, called with a style
 * number, runs on the thread pool, writes resultBitmap and posts it to qrImageView through the
 * main-thread handler, and setColor regenerates using the last style. Styles 2 and 3 read the
 * crop's size and style 3 also reads backgroundBitmap and cropRect, so they need a crop made
 * first.
 */
package com.solradex.ssev.smartscanner.au;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.asxc.CropScxImageView;
import com.solradex.ssev.smartscanner.App;
import com.solradex.ssev.smartscanner.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import pub.devrel.easypermissions.EasyPermissions;
import unnamed.ChoicePopup;
import unnamed.ColorPopup;
import unnamed.LoadingDialog;
import unnamed.QrCodeUtil;
import unnamed.QrTypePopup;
import unnamed.ToastUtil;

public class ScvCreateQRActivity extends BaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {
    /**
     * onActivityResult matches this request code to recognise the gallery pick started by the
     * select button.
     */
    private static final int CHOOSE_PHOTO = 121;
    public EditText et;
    public CropScxImageView sourceImageView, qrImageView;
    public FrameLayout frameLayout;
    public Bitmap croppedBitmap, backgroundBitmap;
    public Bitmap resultBitmap;
    public String qrText;
    public String imagePath;
    /**
     * Captured together with croppedBitmap when ok is pressed. Style 3 takes its a and b fields as
     * the x and y used to place the code on the photo.
     */
    public CropScxImageView.a cropRect;
    /**
     * Set to black in initViews and changed only through setColor, which also regenerates the
     * code.
     */
    public int qrColor;
    public String mode = "d";
    public Future task;
    /**
     * A fixed pool of 10 threads. Only the latest Future is kept in task, so onDestroy can cancel
     * only that one; it then shuts the pool down.
     */
    public ExecutorService poolService = Executors.newFixedThreadPool(10);
    /**
     * Holds the last style passed to generateQr so that setColor can redraw in the same style. It
     * stays 0 until a code has been generated.
     */
    public int qrType;
    public String[] permissions = {
            WRITE_EXTERNAL_STORAGE,
            READ_EXTERNAL_STORAGE
    };
    public LoadingDialog progressDialog;

    @Override
    public int getLayoutId() {
        return R.layout.act_create_qr;
    }

    @Override
    public void initViews(@Nullable Bundle savedInstanceState) {
        setMode("--");
        // The dialog can't be dismissed by back or by an outside touch, so it stays up until
        // dismissProgress runs at the end of a generation task.
        progressDialog = new LoadingDialog(this, R.style.progress_dialog);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        titleBar.setTitle(getString(R.string.title_create_qr));
        et = findViewById(R.id.et);
        qrImageView = findViewById(R.id.iv_qr);
        sourceImageView = findViewById(R.id.source_imageview);
        frameLayout = findViewById(R.id.fl_show);
        findViewById(R.id.iv_create).setOnClickListener(this);
        findViewById(R.id.select).setOnClickListener(this);
        findViewById(R.id.download).setOnClickListener(this);
        findViewById(R.id.ok).setOnClickListener(this);
        findViewById(R.id.math_function).setOnClickListener(this);
        sourceImageView.setFixedAspectRatio(true);
        qrImageView.setFixedAspectRatio(true);
        if (mode.equals("we")) {
            mode = "w";
        }
        qrColor = Color.BLACK;

        // Storage permission is asked for on entry, and a denial is handled in
        // onPermissionsDenied, which may close the screen.
        if (!EasyPermissions.hasPermissions(this, permissions)) {
            EasyPermissions.requestPermissions(this, getString(R.string.double_check_permission), 1, permissions);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled pick leaves the previous background and path
        // in place.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CHOOSE_PHOTO) {
                Uri uri = data.getData();
                String selectedPath = null;
                boolean resolved = false;
                // A content URI is resolved to a file path through the MediaStore _data column. An
                // exception, an empty cursor or a scheme other than content or file leaves the
                // path null, and the method then returns below without changing the background.
                if ("content".equalsIgnoreCase(uri.getScheme())) {
                    String[] projection = {"_data"};
                    Cursor cursor = null;
                    try {
                        cursor = App.instance.getContentResolver().query(uri, projection, null, null, null);
                        int columnIndex = cursor.getColumnIndexOrThrow(projection[0]);
                        if (cursor.moveToFirst()) {
                            selectedPath = cursor.getString(columnIndex);
                            resolved = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                    selectedPath = uri.getPath();
                    resolved = true;
                }
                if (!resolved) {
                    QrCodeUtil.u = 2;
                }
                imagePath = selectedPath;
            }
            if (TextUtils.isEmpty(imagePath)) {
                return;
            }

            String path = imagePath;
            if (QrCodeUtil.u > 2) {
                QrCodeUtil.u = 1;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            // A file that can't be read or decoded also leaves the current background untouched.
            if (bitmap == null) {
                return;
            }
            // The EXIF orientation is turned into degrees: rotate-90 gives 90, rotate-180 gives
            // 180 and rotate-270 gives 270. Any other value, including flips, or an unreadable
            // header leaves 0, so the matrix is the identity.
            int rotate = 0;
            try {
                ExifInterface exifInterface = new ExifInterface(path);
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    rotate = 90;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    rotate = 180;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    rotate = 270;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(rotate);
            // The rotation is applied while copying, with filtering. A 4000×3000 photo tagged
            // rotate-90 comes out as 3000×4000.
            backgroundBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            frameLayout.setVisibility(View.VISIBLE);
            setMode("d");
            sourceImageView.setImageBitmap(backgroundBitmap);
            // A new photo does not change croppedBitmap, so the user must press ok again to take a
            // crop from it.
            sourceImageView.setShowSelectFrame(true);
        }
    }

    @Override
    public void onClick(View view) {
        int msgId;
        ChoicePopup mConfirmDialog;
        switch (view.getId()) {
            case R.id.select:
                try {
                    // The call is wrapped in try so that a device with no app handling ACTION_PICK
                    // for images only logs the exception.
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, CHOOSE_PHOTO);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.math_function:
                mConfirmDialog = new ColorPopup(this);
                mConfirmDialog.a.l();
                mConfirmDialog.a.a(256, false);
                mConfirmDialog.a(null, false, false);
                break;
            case R.id.iv_create:
                // The text is trimmed, so input made only of spaces counts as empty and shows the
                // hint instead of opening the popup.
                qrText = et.getText().toString().trim();
                if (TextUtils.isEmpty(qrText)) {
                    msgId = R.string.input_text_hint;
                    ToastUtil.show(getString(msgId));
                    return;
                }
                // The second argument tells the popup whether a photo has been cropped with "ok",
                // which the photo types need.
                mConfirmDialog = new QrTypePopup(ScvCreateQRActivity.this, croppedBitmap != null);
                mConfirmDialog.a.l();
                mConfirmDialog.a.a(256, false);
                mConfirmDialog.a(null, false, false);
                break;
            case R.id.ok:
                croppedBitmap = sourceImageView.a(backgroundBitmap);
                cropRect = sourceImageView.b(backgroundBitmap);
                // Hiding frameLayout closes the crop view, and the crop is shown in qrImageView as
                // a preview until a generated code replaces it.
                frameLayout.setVisibility(View.GONE);
                qrImageView.setImageBitmap(croppedBitmap);
                break;
            case R.id.download:
                // Saving needs a generated code, and resultBitmap is set only when a generateQr
                // task finishes.
                if (null == resultBitmap) {
                    msgId = R.string.no_qr_hint;
                    ToastUtil.show(getString(msgId));
                    return;
                }
                // The path is built from fixed string resources under the external storage root,
                // so every save writes the same file and replaces the previous picture.
                String path = Environment.getExternalStorageDirectory().getAbsolutePath() + getString(R.string.dear) + getString(R.string.app_name) + getString(R.string.pictures) + getString((R.string.suffix));
                File f = new File(path);
                if (!f.getParentFile().exists()) {
                    f.getParentFile().mkdirs();
                }
                try {
                    // createNewFile matters only for a new path; an existing file is truncated by
                    // FileOutputStream and overwritten.
                    if (!f.exists()) {
                        f.createNewFile();
                    }
                    FileOutputStream outputStream = new FileOutputStream(f);
                    try {
                        // JPEG has no alpha channel, so any transparency in resultBitmap is not
                        // kept in the file.
                        resultBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                        outputStream.flush();
                    } finally {
                        // close runs even when compress or flush fails, and the IOException then
                        // reaches the catch below, which shows save_failed.
                        outputStream.close();
                    }
                    // This is called only after the stream is closed, so the gallery sees the
                    // complete file.
                    QrCodeUtil.addToGallery(this, f);
                } catch (IOException e) {
                    e.printStackTrace();
                    ToastUtil.show(getString(R.string.save_failed));
                }
                break;
            default:
                break;
        }

    }

    public static void start(Context context) {
        Intent starter = new Intent(context, ScvCreateQRActivity.class);
        context.startActivity(starter);
    }

    /**
     * The text is read again first. Nothing happens when the colour is unchanged or the text is
     * empty, so picking the current colour starts no task.
     */
    public void setColor(int color) {
        qrText = et.getText().toString().trim();
        if (qrColor != color && !TextUtils.isEmpty(qrText)) {
            qrColor = color;
            generateQr(qrType);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        if (perms.contains(permissions[0])) {
        }
    }

    @Override
    public void onPermissionsDenied(final int requestCode, @NonNull List<String> perms) {
        // 权限被永久拒绝或存储权限被拒绝时无法继续操作，因此关闭当前页面
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            Toast.makeText(this, perms.contains(permissions[0])
                    ? R.string.double_check_permission : R.string.double_check_read_permission, Toast.LENGTH_SHORT).show();
            super.onBackPressed();
        } else {
            // A denial that isn't permanent closes the screen only when write storage,
            // permissions[0], is among the denied; a denial of read alone keeps it open.
            if (perms.contains(permissions[0])) {
                super.onBackPressed();
            }
        }

    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    /**
     * The text and type are captured on the UI thread before submit. The task reads qrColor,
     * croppedBitmap, cropRect and backgroundBitmap from the fields as they stand when it runs.
     */
    public void generateQr(final int type) {
        if (mode.equals("e")) {
            setMode("q");
        }
        qrText = et.getText().toString().trim();
        showProgress();
        qrType = type;
        task = poolService.submit(new Runnable() {
            @Override
            public void run() {
                // A type outside 0–3 draws nothing new, but the progress dialog is still dismissed
                // and the previous resultBitmap is shown again.
                switch (type) {
                    case 0:
                        // Type 0 is the plain code in qrColor, and type 1 also passes the crop to
                        // createQrCode.
                        resultBitmap = QrCodeUtil.createQrCode(qrText, true, qrColor);
                        break;
                    case 1:
                        resultBitmap = QrCodeUtil.createQrCode(qrText, croppedBitmap, true, qrColor);
                        break;
                    case 2:
                        Bitmap qrBitmap = QrCodeUtil.createQrCode(qrText, true, qrColor);
                        Bitmap logoBitmap = croppedBitmap;
                        int qrBitmapWidth = qrBitmap.getWidth() - 80;
                        // The logo target width is the crop width scaled by 507.1/126.7 and capped
                        // at 1080. A 200 px crop gives 800, while qrBitmapWidth is the code's
                        // width less 80 px.
                        int logoBitmapWidth = (int) (507.1f * logoBitmap.getWidth() / 126.7f);
                        logoBitmapWidth = Math.min(logoBitmapWidth, 1080);
                        int scaleSize = 10;
                        // logo 较大时按比例放大二维码
                        if (logoBitmapWidth > qrBitmapWidth) {
                            // With a 500 px code, which is 420 after trimming, and an 800 px
                            // target, scaleSize = 8000/420 = 19. The code is scaled to 800*500/420
                            // = 952 px square, and its trimmed width becomes 800.
                            scaleSize = logoBitmapWidth * 10 / qrBitmapWidth;
                            qrBitmap = Bitmap.createScaledBitmap(qrBitmap,
                                    logoBitmapWidth * qrBitmap.getWidth() / qrBitmapWidth,
                                    logoBitmapWidth * qrBitmap.getHeight() / qrBitmapWidth, false);
                            qrBitmapWidth = logoBitmapWidth;
                        }

                        // The white tile is 140.7/507.1 of the trimmed width and the logo inside
                        // it is 126.7/507.1. For 800 that gives width 221 and padding 199, so
                        // logoOffset = (221-199)/2 = 11 px of white on each side.
                        int width = (int) (qrBitmapWidth * 140.7f / 507.1f);
                        int padding = (int) (qrBitmapWidth * 126.7f / 507.1f);
                        Bitmap logoQrBitmap = Bitmap.createBitmap(width,  width, Bitmap.Config.ARGB_8888);
                        int logoOffset = (width - padding*1) / 2;
                        Canvas canvas = new Canvas(logoQrBitmap);
                        canvas.drawColor(Color.WHITE);
                        Bitmap resizeLogo = Bitmap.createScaledBitmap(logoBitmap, padding, padding, false);
                        // roundCorners is applied to the scaled logo before it is drawn and to the
                        // finished tile afterwards, both times with logoOffset.
                        QrCodeUtil.roundCorners(resizeLogo, logoOffset, Color.WHITE);
                        canvas.drawBitmap(resizeLogo, logoOffset, logoOffset, null);
                        canvas.save();
                        QrCodeUtil.roundCorners(logoQrBitmap, logoOffset, Color.TRANSPARENT);
                        Canvas c = new Canvas(qrBitmap);
                        // (qrBitmapWidth - width) / 2 is integer division, and 4 * scaleSize adds
                        // back 40 px when unscaled. For a 500 px code and a 116 px tile this gives
                        // 152 + 40 = 192, which centres the tile at 250.
                        float qroffset =  (qrBitmapWidth - width) / 2 + 4 * scaleSize;
                        c.drawBitmap(logoQrBitmap, qroffset, qroffset, null);
                        resultBitmap = qrBitmap;
                        break;
                    case 3:

                        String content = qrText;
                        Bitmap logo = croppedBitmap;
                        int color = qrColor;
                        CropScxImageView.a rect = cropRect;
                        // rect.a and rect.b give the point on the photo where the code's content
                        // is placed below.
                        int x = rect.a;
                        int y = rect.b;
                        Bitmap bg = backgroundBitmap;
                        int logoWidth = logo.getWidth();


                        Bitmap bitmap = QrCodeUtil.createQrCode(content, logo, true, color);

                        // Example with moduleSize = 10: a 500 px code has 420 px of content. A 210 px
                        // logo gives qrMargin 5.0, offset 250, PixWidth 17 and off 20.
                        int qrContentWidth = bitmap.getWidth() - QrCodeUtil.moduleSize * 8;
                        double qrMargin = logoWidth * 1.0 * QrCodeUtil.moduleSize / qrContentWidth;
                        int offset = bitmap.getWidth() * logoWidth / qrContentWidth;
                        int PixWidth1 = bitmap.getWidth();
                        // With PixWidth 17 and a 500 px bitmap, rows and columns 0–16 and 483–499
                        // are cleared, keeping 17–482. setPixel needs createQrCode to return a
                        // mutable bitmap.
                        int PixWidth = (int) (3.5 * qrMargin);
                        // 中间区域以外的像素设为透明
                        for (int offsetY = 0; offsetY < PixWidth1; offsetY++) {
                            for (int offsetX = 0; offsetX < PixWidth1; offsetX++) {
                                if (!(offsetX >= PixWidth && offsetX <= PixWidth1 - PixWidth - 1 && offsetY >= PixWidth && offsetY <= PixWidth1 - PixWidth - 1)) {
                                    bitmap.setPixel(offsetX, offsetY, 0x00000000);
                                }
                            }
                        }

                        // The cleared code is scaled to offset pixels square: 500*210/420 = 250 in
                        // the example, so its 420 px of content shrinks to the 210 px logo width.
                        Bitmap qrCentral = Bitmap.createScaledBitmap(bitmap, offset, offset, false);
                        // The code is drawn on a mutable ARGB copy, so backgroundBitmap stays
                        // unchanged for later regenerations.
                        Bitmap bgCopy = bg.copy(Bitmap.Config.ARGB_8888, true);
                        Canvas canvas1 = new Canvas(bgCopy);
                        int off = (int) (qrMargin * 4);
                        // Shifting by off, which is 4 × qrMargin = 20 px in the example and equal
                        // to the scaled border, puts the content's top-left corner at (x, y).
                        canvas1.drawBitmap(qrCentral, x - off, y - off, null);
                        resultBitmap = bgCopy;
                        break;
                }
                // Dismissing the dialog and updating the image are both posted to the main
                // handler, in that order, because this task runs on a pool thread and views must
                // be touched on the UI thread.
                dismissProgress();
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        qrImageView.setImageBitmap(resultBitmap);
                    }
                });
            }
        });
    }

    public void dismissProgress() {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
            }
        });
    }

    public void showProgress() {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                // The isShowing check keeps a second generation started while one is running from
                // showing the dialog twice.
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (task != null) {
            task.cancel(true);
        }
        poolService.shutdown();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults){
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        // Results are handed to EasyPermissions together with this activity, which implements its
        // PermissionCallbacks.
        EasyPermissions.onRequestPermissionsResult(requestCode,permissions,grantResults,ScvCreateQRActivity.this);
    }
}
