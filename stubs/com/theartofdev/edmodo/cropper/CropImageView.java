// Stand-in for the image cropper library class of the same name (not served): shows the image with a crop window
// the user moves (drag inside) or resizes (drag a corner), and crops the image to that window.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {

    /**
     * Only RECTANGLE exists here; the library also has OVAL.
     */
    public enum CropShape {RECTANGLE}

    /**
     * The library also has ON_TOUCH, which shows the guidelines only while the window is being
     * dragged.
     */
    public enum Guidelines {OFF, ON}

    /**
     * Only the Uri is carried here; the library's result also holds the error, the original Uri
     * and the crop rectangle.
     */
    public static class CropResult {
        private final Uri uri;

        CropResult(Uri uri) {
            this.uri = uri;
        }

        /** The cropped image file. */
        public Uri getUri() {
            return uri;
        }
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Guidelines guidelines;
    private Bitmap bitmap;
    /** Where the image is drawn, and the crop window, in view pixels. */
    private final RectF imageRect = new RectF();
    private final RectF window = new RectF();
    private float lastX, lastY;
    private int dragCorner = -1; // 0..3 = corner being dragged, 4 = moving the window
    private final float touchRadius;

    CropImageView(Context context, Guidelines guidelines) {
        super(context);
        this.guidelines = guidelines;
        touchRadius = 24 * context.getResources().getDisplayMetrics().density;
    }

    void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        layoutImage();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        layoutImage();
    }

    /** Fits the image in the view and resets the window to the whole image. */
    private void layoutImage() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) return;
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float w = bitmap.getWidth() * scale, h = bitmap.getHeight() * scale;
        imageRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        // The window starts here over the whole image; the library's default insets it from the
        // image's edges.
        window.set(imageRect);
    }

    /** The image cropped to the window; the whole image before the view is laid out. */
    Bitmap getCroppedImage() {
        if (imageRect.isEmpty()) return bitmap;
        float scale = bitmap.getWidth() / imageRect.width();
        Rect r = new Rect(Math.round((window.left - imageRect.left) * scale), Math.round((window.top - imageRect.top) * scale),
                Math.round((window.right - imageRect.left) * scale), Math.round((window.bottom - imageRect.top) * scale));
        r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, r.left, r.top, Math.max(1, r.width()), Math.max(1, r.height()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFF000000);
        if (bitmap == null) return;
        canvas.drawBitmap(bitmap, null, imageRect, null);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, window.top, paint);
        canvas.drawRect(imageRect.left, window.bottom, imageRect.right, imageRect.bottom, paint);
        canvas.drawRect(imageRect.left, window.top, window.left, window.bottom, paint);
        canvas.drawRect(window.right, window.top, imageRect.right, window.bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFFFFFFFF);
        paint.setStrokeWidth(3);
        canvas.drawRect(window, paint);
        if (guidelines == Guidelines.ON) {
            paint.setStrokeWidth(1);
            for (int i = 1; i < 3; i++) {
                float x = window.left + window.width() * i / 3, y = window.top + window.height() * i / 3;
                canvas.drawLine(x, window.top, x, window.bottom, paint);
                canvas.drawLine(window.left, y, window.right, y, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragCorner = -1;
                float[][] corners = {{window.left, window.top}, {window.right, window.top}, {window.right, window.bottom}, {window.left, window.bottom}};
                for (int i = 0; i < 4; i++) {
                    if (Math.hypot(x - corners[i][0], y - corners[i][1]) < touchRadius) dragCorner = i;
                }
                // Only the four corners and the inside of the window respond here; the library
                // also lets each edge be dragged on its own.
                if (dragCorner < 0 && window.contains(x, y)) dragCorner = 4;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = x - lastX, dy = y - lastY;
                float min = touchRadius * 2;
                if (dragCorner == 4) {
                    dx = Math.max(imageRect.left - window.left, Math.min(imageRect.right - window.right, dx));
                    dy = Math.max(imageRect.top - window.top, Math.min(imageRect.bottom - window.bottom, dy));
                    window.offset(dx, dy);
                } else if (dragCorner >= 0) {
                    if (dragCorner == 0 || dragCorner == 3) window.left = Math.max(imageRect.left, Math.min(window.right - min, x));
                    else window.right = Math.min(imageRect.right, Math.max(window.left + min, x));
                    if (dragCorner <= 1) window.top = Math.max(imageRect.top, Math.min(window.bottom - min, y));
                    else window.bottom = Math.min(imageRect.bottom, Math.max(window.top + min, y));
                }
                invalidate();
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }
}
