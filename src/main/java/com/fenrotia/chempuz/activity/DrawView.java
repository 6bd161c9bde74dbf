/*
 * Draws a polyline of white points over a view. Each stored point is a pair of fractions of the
 * view's width and height; neighbours are joined by 8-pixel strokes, and a filled circle marks
 * every point. Callers replace the list through setLines.
 */
package com.fenrotia.chempuz.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Iterator;
import java.util.List;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;

public final class DrawView extends View {
    public DrawView(Context context, AttributeSet attributeSet){
        super(context, attributeSet);
    }
    private final Paint strokePaint = new Paint();
    private final Paint fillPaint;
    /**
     * Empty until setLines is called, so nothing is drawn by default.
     */
    private List lines = CollectionsKt.emptyList();

    {
        // Both paints are white and anti-aliased. fillPaint copies strokePaint once its settings
        // are made, then switches to FILL for the point dots.
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStrokeWidth(8.0F);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        fillPaint = new Paint(strokePaint);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    public final Paint getFillPaint(){
        return this.fillPaint;
    }

    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);
        float width = this.getWidth();
        float height = this.getHeight();
        // With fewer than two points no segment is drawn. A point (0.5, 0.25) on a 400 by 800 view
        // lands at (200, 200).
        int size = this.lines.size();

        // points are stored relative to the view size
        for(int i = 1; i < size; ++i) {
            Pair from = (Pair)this.lines.get(i - 1);
            float fromX = ((Number)from.getFirst()).floatValue();
            float fromY = ((Number)from.getSecond()).floatValue();
            Pair to = (Pair)this.lines.get(i);
            float toX = ((Number)to.getFirst()).floatValue();
            float toY = ((Number)to.getSecond()).floatValue();
            canvas.drawLine(fromX * width, fromY * height, toX * width, toY * height, this.strokePaint);
        }
        // Dots are drawn after all segments so they sit on top of the line ends.
        Iterator iterator = this.lines.iterator();
        while(iterator.hasNext()){
            Pair point = (Pair)iterator.next();
            float x = ((Number)point.getFirst()).floatValue();
            float y = ((Number)point.getSecond()).floatValue();
            float cx = x * width;
            float cy = y * height;
            canvas.drawCircle(cx, cy, 18.0F, this.fillPaint);
        }
    }

    public final List<Pair> getLines(){
        return this.lines;
    }

    /**
     * The list is kept as given, and no redraw is requested here; the new points show on the next
     * onDraw pass.
     */
    public final void setLines(List<Pair> lines){
        this.lines = lines;
    }
}
