package com.asxc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Replacement for the outside cropping library's image view, which no package registry serves.
 * It shows an image and, when asked, a selection frame over it that a drag moves. a(Bitmap) cuts
 * the part of a bitmap under the frame, and b(Bitmap) tells where that part starts.
 */
public class CropScxImageView extends ImageView {
    private boolean fixedAspectRatio;
    private boolean showSelectFrame;
    /** The frame in view coordinates; null until it is first needed for the shown image. */
    private RectF frame;
    private float lastX, lastY;
    private final Paint paint = new Paint();

    /** The left (a) and top (b) of a cropped part, in the bitmap's pixels. */
    public static class a {
        public int a;
        public int b;
    }

    public CropScxImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(0xFFFF9800);
    }

    /** True keeps the frame square. */
    public void setFixedAspectRatio(boolean fixed) {
        fixedAspectRatio = fixed;
        frame = null;
    }

    public void setShowSelectFrame(boolean show) {
        showSelectFrame = show;
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        frame = null;
    }

    /** The shown image's bounds in view coordinates. */
    private RectF imageBounds() {
        Drawable drawable = getDrawable();
        RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        getImageMatrix().mapRect(bounds);
        bounds.offset(getPaddingLeft(), getPaddingTop());
        return bounds;
    }

    private RectF frame() {
        if (frame == null) {
            RectF image = imageBounds();
            float w = image.width() * 0.8f, h = image.height() * 0.8f;
            if (fixedAspectRatio) {
                w = h = Math.min(w, h);
            }
            frame = new RectF(image.centerX() - w / 2, image.centerY() - h / 2, image.centerX() + w / 2, image.centerY() + h / 2);
        }
        return frame;
    }

    /** The frame mapped to the bitmap's pixels. */
    private RectF frameInBitmap(Bitmap bitmap) {
        RectF image = imageBounds();
        RectF part = new RectF(frame());
        Matrix toBitmap = new Matrix();
        toBitmap.setRectToRect(image, new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), Matrix.ScaleToFit.FILL);
        toBitmap.mapRect(part);
        part.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return part;
    }

    /** The part of the bitmap under the frame. */
    public Bitmap a(Bitmap bitmap) {
        RectF part = frameInBitmap(bitmap);
        return Bitmap.createBitmap(bitmap, (int) part.left, (int) part.top, (int) part.width(), (int) part.height());
    }

    /** Where the part under the frame starts in the bitmap. */
    public a b(Bitmap bitmap) {
        RectF part = frameInBitmap(bitmap);
        a position = new a();
        position.a = (int) part.left;
        position.b = (int) part.top;
        return position;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!showSelectFrame || getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            RectF image = imageBounds();
            RectF moved = frame();
            float dx = Math.max(image.left - moved.left, Math.min(event.getX() - lastX, image.right - moved.right));
            float dy = Math.max(image.top - moved.top, Math.min(event.getY() - lastY, image.bottom - moved.bottom));
            moved.offset(dx, dy);
            invalidate();
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showSelectFrame && getDrawable() != null) {
            canvas.drawRect(frame(), paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        frame = null;
    }
}
