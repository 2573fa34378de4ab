/*
 * Hosts one SurfaceView for the camera preview and sizes it in one of two fit modes. The view
 * takes the size its measure specs give it, and onLayout then places the surface. FIT_HEIGHT
 * insets the surface and gives it a 4:3 height, and FIT_WIDTH makes it full width with a 16:9
 * height. Callers reach the surface through getSurfaceView and getSurfaceHolder.
 */
package com.belleria.faceu.sdk.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.belleria.faceu.sdk.common.ZQLog;
import com.belleria.faceu.sdk.common.scanner.CardScanner;

public class Preview extends ViewGroup {
    private static final String TAG = Preview.class.getSimpleName();

    public static final int FIT_HEIGHT = 0;
    public static final int FIT_WIDTH = 1;
    private int fitType = FIT_WIDTH;
    private int mPreviewWidth, mPreviewHeight;

    SurfaceView mSurfaceView;

    public SurfaceView getSurfaceView() {
        return mSurfaceView;
    }

    public SurfaceHolder getSurfaceHolder() {
        return getSurfaceView().getHolder();
    }

    public Preview(Context context) {
        this(context, null);
    }

    public Preview(Context context, AttributeSet attrs) {
        this(context, attrs, CardScanner.mPreviewWidth, CardScanner.mPreviewHeight);
    }

    public Preview(Context context, AttributeSet attrs, int previewHeight, int previewWidth) {
        super(context, attrs);
        mPreviewWidth = previewWidth;
        mPreviewHeight = previewHeight;
        mSurfaceView = new SurfaceView(context);
        addView(mSurfaceView);
    }

    /**
     * Takes effect only at the next layout pass in which the bounds change, and requests no layout
     * itself.
     */
    public void setFitType(int fitType){
        this.fitType = fitType;
    }

    @SuppressWarnings("SuspiciousNameCombination")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an EXACTLY spec the view takes the spec size. Otherwise it takes the suggested
        // minimum, which an AT_MOST spec caps.
        final int width = resolveSize(getSuggestedMinimumWidth(),
                widthMeasureSpec);
        final int height = resolveSize(getSuggestedMinimumHeight(),
                heightMeasureSpec);
        setMeasuredDimension(width, height);

    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fills the canvas with opaque red, with alpha and red both at 0xFF.
        canvas.drawARGB(0xFF, 0xff, 0, 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ZQLog.i(TAG, "onLayout:  left=" + l + "  top=" + t + "  right=" + r + "  bottom=" + b);
        // Relayout happens only when the bounds changed, so changing fitType alone does not move
        // the surface.
        if (changed && getChildCount() > 0) {

            int width = r - l;
            int height;
            if (fitType == FIT_HEIGHT) {
                // Here padding holds the surface width: a 1080px view gives an 840px-wide surface
                // that is 1120px tall.
                int padding = (width - (2 * 120)); // leave 120px on each side
                height = padding * 4 / 3; // height:width of 4:3
                mSurfaceView.layout(120, 0, width - 120, height);
            } else {
                // A width of 1080 gives a 1920px-tall surface, whatever the view's own height.
                height = (width * 16 / 9);// width:height of 9:16
                mSurfaceView.layout(0, 0, width, height);
            }

        }
    }

}
