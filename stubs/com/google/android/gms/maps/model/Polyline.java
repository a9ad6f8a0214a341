// Stand-in for the Google Maps SDK class of the same name: a line on the stand-in map; it draws itself there.
package com.google.android.gms.maps.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;

import com.google.android.gms.maps.Projection;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final List<LatLng> points;
    private final int color;
    private final float width;
    private final Cap startCap;
    private final Cap endCap;
    /** Stand-in internals: the map's polyline list and its redraw. */
    private final List<Polyline> owner;
    private final Runnable onChange;

    /** Made by the stand-in GoogleMap.addPolyline only. */
    public Polyline(PolylineOptions options, List<Polyline> owner, Runnable onChange) {
        this.points = new ArrayList<>(options.points);
        this.color = options.color;
        this.width = options.width;
        this.startCap = options.startCap;
        this.endCap = options.endCap;
        this.owner = owner;
        this.onChange = onChange;
    }

    public void remove() {
        owner.remove(this);
        onChange.run();
    }

    /** Stand-in internals: draws the line and its bitmap caps. */
    public void draw(Canvas canvas, Projection projection, Paint paint) {
        if (points.isEmpty()) return;
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            Point p = projection.toScreenLocation(points.get(i));
            if (i == 0) path.moveTo(p.x, p.y);
            else path.lineTo(p.x, p.y);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        paint.setColor(color);
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.FILL);
        drawCap(canvas, projection, paint, startCap, points.get(0));
        drawCap(canvas, projection, paint, endCap, points.get(points.size() - 1));
    }

    /**
     * A cap is drawn here only from a bitmap, unrotated at its pixel size and centred on the end
     * point; in the Maps SDK, round and square caps shape the line's ends and a custom cap's
     * bitmap turns with the line's direction.
     */
    private void drawCap(Canvas canvas, Projection projection, Paint paint, Cap cap, LatLng at) {
        if (cap == null || cap.bitmapDescriptor == null || cap.bitmapDescriptor.bitmap == null) return;
        Point p = projection.toScreenLocation(at);
        int w = cap.bitmapDescriptor.bitmap.getWidth(), h = cap.bitmapDescriptor.bitmap.getHeight();
        canvas.drawBitmap(cap.bitmapDescriptor.bitmap, null, new Rect(p.x - w / 2, p.y - h / 2, p.x - w / 2 + w, p.y - h / 2 + h), paint);
    }
}
