/*
 * Draws a heads-up layer over a camera view: a centred square reticle, a heading readout in
 * degrees at the top, and a coloured ring with an optional label for each plane point. setMarker
 * supplies the angle and onNewPlanes supplies the plane lists, and each of them requests a redraw.
 * onSizeChanged forwards the view size to the listener's sky manager. Each shape and label is
 * painted twice: a shadowPaint halo first, then paint on top.
 */
package com.dorrinix.ppmobile.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import app.fragments.SkyFragment;
import com.dorrinix.ppmobile.util.PlaneSkyManager;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The camera overlay
 *
 */
public class CameraOverlay extends View implements PlaneSkyManager.PlaneListener {

    /**
     * Holds the latest three values from setMarker, and is also its lock object. Only the first
     * value is drawn, as a heading already moved into 0..360.
     */
    public final float orientation[] = new float[3];
    public float density = getResources().getDisplayMetrics().density;

    public Paint paint;
    public Paint shadowPaint;

    public float actionBarOffset;
    /**
     * These are parallel lists set by onNewPlanes, where index i of points, labels and colours
     * describes one plane. The label and colour lists must be at least as long as the points list,
     * and labels may be null.
     */
    public ArrayList<PointF> planePoints;
    public ArrayList<String> planeLabels;
    public ArrayList<Integer> planeColors;

    public SizeListener sizeListener;

    public CameraOverlay(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setTextSize(20 * density);
        paint.setStrokeWidth(4 * density);

        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        shadowPaint.setStyle(Paint.Style.STROKE);
        shadowPaint.setTextSize(20 * density);
        shadowPaint.setColor(0xd0ffffff);
        shadowPaint.setStrokeWidth(6 * density);

    }

    /**
     * The listener must be a SkyFragment, because its sky manager is given the new width and
     * height in pixels.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeListener != null) {
            SkyFragment skyFragment = (SkyFragment) sizeListener;
            skyFragment.skyManager.setDimens(w, h);
        }
    }

    /**
     * Both paints keep their settings between sections, so each section sets its own colour,
     * style, stroke width and alignment before drawing.
     */
    @Override
    public void onDraw(Canvas canvas) {
        shadowPaint.setColor(0xa0ffffff);
        paint.setColor(0x7000ff00);
        // A 16 dp square centred on the view marks the aim point; with density 2 on a 1080-wide
        // view, x runs from 524 to 556.
        canvas.drawRect(getWidth() / 2 - (8 * density), getHeight() / 2 - (8 * density),
                getWidth() / 2 + (8 * density), getHeight() / 2 + (8 * density), shadowPaint);
        canvas.drawRect(getWidth() / 2 - (8 * density), getHeight() / 2 - (8 * density),
                getWidth() / 2 + (8 * density), getHeight() / 2 + (8 * density), paint);
        shadowPaint.setStrokeWidth(3 * density);
        paint.setStyle(Paint.Style.FILL);

        shadowPaint.setColor(0xa0000000);
        paint.setColor(0xffffffff);
        paint.setTextAlign(Paint.Align.CENTER);
        shadowPaint.setTextAlign(Paint.Align.CENTER);

        String text = String.format(Locale.US, "%4.1f%s", orientation[0], "\u00B0");
        // Font ascent is negative, so subtracting it sets the baseline so that the glyph tops sit
        // 4 dp below the action bar offset.
        canvas.drawText(text, getWidth() / 2,
                4 * density - paint.getFontMetrics().ascent + actionBarOffset, shadowPaint);
        canvas.drawText(text, getWidth() / 2,
                4 * density - paint.getFontMetrics().ascent + actionBarOffset, paint);

        paint.setTextAlign(Paint.Align.CENTER);
        shadowPaint.setTextAlign(Paint.Align.CENTER);
        if (planePoints != null && planeLabels != null) {
            for (int i = 0; i < planePoints.size(); i++) {
                PointF point = planePoints.get(i);
                if (planeLabels.get(i) != null) {
                    // Each label's baseline sits the font descent plus 24 dp above the point,
                    // which clears the 20 dp ring drawn around it.
                    canvas.drawText(planeLabels.get(i), point.x,
                            point.y - paint.getFontMetrics().descent - 24 * density, shadowPaint);
                    canvas.drawText(planeLabels.get(i), point.x,
                            point.y - paint.getFontMetrics().descent - 24 * density, paint);
                }
            }
            shadowPaint.setStrokeWidth(6 * density);
            paint.setStyle(Paint.Style.STROKE);
            for (int i = 0; i < planePoints.size(); i++) {
                PointF point = planePoints.get(i);
                paint.setColor(planeColors.get(i));
                canvas.drawCircle(point.x, point.y, 20 * density, shadowPaint);
                canvas.drawCircle(point.x, point.y, 20 * density, paint);
                // A 2 px square, not scaled by density, marks the exact point at the ring's
                // centre.
                canvas.drawRect(point.x - 1, point.y - 1, point.x + 1, point.y + 1, paint);
            }
        }
        // The next pass starts with the wide halo stroke and the outline style, planes or none.
        shadowPaint.setStrokeWidth(6 * density);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void onNewPlanes(ArrayList<PointF> points, ArrayList<String> labels, ArrayList<Integer> colors) {
        planePoints = points;
        planeLabels = labels;
        planeColors = colors;
        invalidate();
    }

    /**
     * This does not trigger a redraw; the new offset appears on the next onDraw.
     */
    public void setActionBarOffset(int offset) {
        actionBarOffset = offset;
    }

    /**
     * Copies the first three entries, so the argument needs at least three. A negative first value
     * is moved into 0..360, so -30 becomes 330.
     */
    public void setMarker(float[] orientation) {
        synchronized (this.orientation) {
            System.arraycopy(orientation, 0, this.orientation, 0, 3);
            if (this.orientation[0] < 0)
                this.orientation[0] += 360;
            invalidate();
        }
    }

    public void setSizeListener(SizeListener listener) {
        sizeListener = listener;
    }

    public interface SizeListener {

    }

}
