/*
 * Draws its image clipped to a rectangle with rounded corners. Each onDraw scales the drawable's
 * bitmap to the view's size, then createBitmap draws an opaque rounded rectangle and composites
 * the scaled bitmap into it with SRC_IN. The result is drawn in place of the normal image drawing.
 * The one-argument constructor also sets a background and, on API 21 and later, an elevation.
 */
package com.mc.mcpartner.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import com.loopj.android.image.SmartImageView;
import com.mc.mcpartner.R;

public class RadiusImageView extends SmartImageView{

    private Paint paint;

    public RadiusImageView(Context context) {
        super(context);
        paint = new Paint();
        setBackground(getResources().getDrawable(R.drawable.viewpager_shape));
        // setElevation exists only from API 21 onward, so older devices get the background without
        // elevation.
        if (Build.VERSION.SDK_INT>=21){
            setElevation(10);
        }

    }

    public RadiusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
    }

    public RadiusImageView(Context context, AttributeSet attrs, int defStyle) {
        // This constructor leaves paint null; drawBitmap accepts a null paint.
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        // A missing drawable or one that is not a BitmapDrawable draws nothing, because
        // super.onDraw is never called.
        if (drawable == null) {
            return;
        }
        if (!(drawable instanceof BitmapDrawable)) {
            return;
        }

        Bitmap b = ((BitmapDrawable) drawable).getBitmap();
        // The bitmap is stretched to exactly the view's size on every draw, without keeping its
        // aspect ratio.
        Bitmap bitmap = Bitmap.createScaledBitmap(b, getWidth(), getHeight(), true);

        Rect rect = new Rect(0, 0, getWidth(), getHeight());
        canvas.drawBitmap(createBitmap(bitmap), rect, rect, paint);

    }

    private Bitmap createBitmap(Bitmap bitmap) {
        //创建一个和原始图片一样大小位图
        Bitmap roundBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(roundBitmap);// 创建画布


        final Paint maskPaint = new Paint();
        // 画布画出一个圆角矩形
        canvas.drawRoundRect(new RectF(0, 0, getWidth(),
                getHeight()),20f,20f, maskPaint);

        // 设置相交模式
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        Rect rect = new Rect(0, 0, getWidth(),
                getHeight());
        canvas.drawBitmap(bitmap, rect, rect, maskPaint);

        return roundBitmap;
    }
}
