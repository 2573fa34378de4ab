/*
 * The stroke in progress is drawn live from path on top of a white bitmap of the size the caller
 * gives; each finished stroke is then painted into that bitmap and path is cleared.
 * SignActivity.removeTip is called on every touch down.
 */
package com.mc.mcpartner.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import com.mc.mcpartner.activity.SignActivity;

/**
 * 签名板：手指划过的路径画在一张白底位图上，getBitmap 返回这张位图。
 */
public class DrawView extends View {

    private SignActivity signActivity;
    private Bitmap bitmap;
    private Canvas canvas;
    private Path path = new Path();
    private Paint paint = new Paint();
    private float lastX, lastY;

    public DrawView(Context context, SignActivity signActivity, int width, int height) {
        super(context);
        this.signActivity = signActivity;
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(6);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Finished strokes come from the bitmap, and the stroke in progress comes from path.
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                signActivity.removeTip();
                path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // Curves through the previous point to the midpoint; for example, last (10,10) and
                // now (20,30) ends the segment at (15,20), which smooths the line.
                path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                // The stroke is painted into the bitmap before path is reset, so it stays and
                // getBitmap includes it.
                canvas.drawPath(path, paint);
                path.reset();
                break;
        }
        // Saved after every event so the next move uses this point as its control point.
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    public void clear() {
        path.reset();
        // Repaints the same bitmap white, so a bitmap already returned by getBitmap is cleared as
        // well.
        canvas.drawColor(Color.WHITE);
        invalidate();
    }

    public Bitmap getBitmap() {
        // Returns the live bitmap; a stroke in progress is not in it until ACTION_UP.
        return bitmap;
    }
}
