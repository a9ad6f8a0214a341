// Stand-in for the ShapeRipple library view of the same name (not served): a decorative view drawing still concentric rings.
package com.rodolfonavalon.shaperipplelibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ShapeRipple extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ShapeRipple(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        for (int i = 1; i <= 3; i++) {
            paint.setColor((255 - 60 * i) << 24 | 0x2196F3);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius * i / 3f, paint);
        }
    }
}
