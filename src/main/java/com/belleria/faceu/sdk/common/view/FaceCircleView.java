/*
 * Masks the view in white except for a circular window near the top, and draws a bitmap centred in
 * that window. The constructor sets up the bitmap paint, then calls initBitmap, which loads the
 * drawable, picks its drawn size and requests a redraw. onDraw reads mBitmap, mSrcRect and
 * mDestRect, so initBitmap must run before the first draw.
 */
package com.belleria.faceu.sdk.common.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.belleria.faceu.sdk.common.R;

public class FaceCircleView extends View {

    private Paint mPaint;
    private Resources mResources;
    private Bitmap mBitmap;
    private Rect mDestRect,mSrcRect;
    private Paint mBitPaint;

    public FaceCircleView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public FaceCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mResources = getResources();
        initPaint();
        initBitmap(R.drawable.ic_action_suceess,true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.clipRect(new RectF(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight()));
        Path path = new Path();
        // The centre is (w/2, w/2 - 120) and the radius is w/2 - 120, so the top of the circle
        // touches y = 0; a 1080px-wide view gets a window centred at (540, 420) with radius 420.
        path.addCircle(this.getMeasuredWidth()/2,this.getMeasuredWidth()/2 - 120, this.getMeasuredWidth()/2 - 120, Path.Direction.CCW); //CCW是逆时针
        // DIFFERENCE keeps only the area outside the circle, so the white fill below leaves the
        // window clear.
        canvas.clipPath(path, Region.Op.DIFFERENCE);
        canvas.drawColor(Color.parseColor("#ffffff"));
        canvas.restore();
        canvas.save();
        // The destination rect starts at (0,0), so this translation centres it on the circle
        // centre.
        canvas.translate(this.getMeasuredWidth()/2-mDestRect.width()/2,this.getMeasuredWidth()/2-120-mDestRect.height()/2);
        canvas.drawBitmap(mBitmap, mSrcRect, mDestRect, mBitPaint);
    }


    private void initPaint() {
        mBitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBitPaint.setFilterBitmap(true);
        mBitPaint.setDither(true);
    }
    public void initBitmap(int id,boolean isSmall){
        mBitmap = ((BitmapDrawable) mResources.getDrawable(id)).getBitmap();
        mBitmap.getWidth();
        mSrcRect= new Rect(0,0,mBitmap.getWidth(),mBitmap.getHeight());
        // When isSmall is true the destination is empty and the bitmap is drawn at zero size; the
        // constructor passes true.
        if (!isSmall) {
            mDestRect = new Rect(0, 0, 250,250);
        }else{
           mDestRect = new Rect(0,0,0,0);
        }
        invalidate();
    }

}
