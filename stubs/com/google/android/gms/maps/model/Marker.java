// Stand-in for the Google Maps SDK class of the same name: a marker on the stand-in map; it draws its icon there.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.google.android.gms.maps.Projection;

import java.util.List;

public final class Marker {

    private LatLng position;
    private final BitmapDescriptor icon;
    private boolean flat;
    private String title;
    private float rotation;
    private float alpha = 1f;
    /** Stand-in internals: the map's marker list and its redraw. */
    private final List<Marker> owner;
    private final Runnable onChange;

    /** Made by the stand-in GoogleMap.addMarker only. */
    public Marker(MarkerOptions options, List<Marker> owner, Runnable onChange) {
        this.position = options.position;
        this.icon = options.icon;
        this.flat = options.flat;
        this.title = options.title;
        this.owner = owner;
        this.onChange = onChange;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        onChange.run();
    }

    public void remove() {
        owner.remove(this);
        onChange.run();
    }

    public void setFlat(boolean flat) {
        this.flat = flat;
        onChange.run();
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
        onChange.run();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
        onChange.run();
    }

    @Override
    public String toString() {
        return "Marker{" + title + " at " + position + "}";
    }

    /** Stand-in internals: where the icon sits on screen (anchored bottom centre, as by default). */
    public Rect getScreenBounds(Projection projection) {
        Point p = projection.toScreenLocation(position);
        int w = icon != null && icon.bitmap != null ? icon.bitmap.getWidth() : 24;
        int h = icon != null && icon.bitmap != null ? icon.bitmap.getHeight() : 24;
        return new Rect(p.x - w / 2, p.y - h, p.x - w / 2 + w, p.y);
    }

    /** Stand-in internals: draws the icon (rotated when flat, faded by alpha). */
    public void draw(Canvas canvas, Projection projection, Paint paint) {
        Rect r = getScreenBounds(projection);
        Bitmap bitmap = icon != null ? icon.bitmap : null;
        paint.setAlpha(Math.round(alpha * 255));
        canvas.save();
        canvas.rotate(rotation, r.centerX(), flat ? r.centerY() : r.bottom);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, null, r, paint);
        } else {
            paint.setColor(0xFFD32F2F);
            paint.setAlpha(Math.round(alpha * 255));
            canvas.drawCircle(r.centerX(), r.centerY(), r.width() / 2f, paint);
        }
        canvas.restore();
        paint.setAlpha(255);
    }
}
