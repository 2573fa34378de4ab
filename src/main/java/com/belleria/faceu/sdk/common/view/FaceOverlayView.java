/*
 * Draws face landmark points as red 8px dots. setPoints supplies a 136-entry array and requests a
 * redraw, and onDraw reads that array.
 */
package com.belleria.faceu.sdk.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class FaceOverlayView extends View {
    Paint paint = new Paint();
    float scaleX, scaleY;
    int[] points = new int[136];

    public FaceOverlayView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public FaceOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setAntiAlias(true);
        paint.setColor(Color.RED);
        paint.setStrokeWidth(8);
        scaleX = 6;
        scaleY = 6;
    }

    /**
     * Arrays of any other length are ignored, and an accepted array is stored by reference.
     */
    public void setPoints(int[] pt){
        if (pt.length!=136) {
            return;
        }
        points=pt;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // x coordinates occupy the first 68 entries, y coordinates the last 68
        for(int i = 17; i < 68; i++) {
            canvas.drawPoint(points[i], points[i + 68]+100, paint);
        }
    }
}
