/*
 * Draws a scan overlay: a dark translucent shade outside a rounded guide rectangle, corner arcs
 * and edge lines around it, multi-line instructions, a tip bitmap at its centre and an optional
 * card thumbnail at its top-left. setCameraPreviewRect must be called before setGuideAndRotation,
 * because the arc and line geometry is only built when the preview rect is already set, and onDraw
 * reads that geometry. initBitmap sets the tip image and its drawn size, and that height also
 * pushes the instruction text down.
 */
package com.belleria.faceu.sdk.common.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.belleria.faceu.sdk.common.R;
import com.belleria.faceu.sdk.common.model.DetectionInfo;
import com.belleria.faceu.sdk.common.tool.Util;

/**
 * Scan overlay: shades the area outside the guide rectangle, draws its rounded
 * corners and edges, the scan instructions and a tip bitmap.
 */
public class OverlayView extends View {

    private static final String TAG = OverlayView.class.getSimpleName();

    /**
     * Arc edge radius.
     */
    private final int arcRadius = 20;
    /**
     * This paint is shared by the edge strokes and the instruction text, and onDraw resets its
     * style, width and colour on each draw.
     */
    private final Paint mGuidePaint;
    /**
     * Base size in px, which is multiplied by mScale before use.
     */
    private static final float GUIDE_FONT_SIZE = 26;
    // 行间距
    private static final float GUIDE_LINE_HEIGHT = 34;
    private static final float GUIDE_LINE_PADDING = 8;
    private GradientDrawable mScanLineDrawable;
    private GradientDrawable mGradientDrawable;
    private Rect mSrcRect, mDestRect;
    private Rect mSrcCardBitMap, mDestCardBitmap;
    private Paint mBitPaint;
    private Resources mResources;
    private Paint mRectPaint;
    private Rect mGuide;

    /**
     * Line edges.
     */
    private boolean[] linesEdges;
    /**
     * The entries are ordered top, right, bottom, left. Each is a zero-thickness Rect used as the
     * two end points of a line.
     */
    private Rect[] lines;
    private Bitmap bitmap;
    private Bitmap cardBitmap;

    /**
     * Arc edges.
     */
    private boolean[] arcsEdges;
    /**
     * The entries are ordered top-left, top-right, bottom-right, bottom-left. Each is the square
     * bounding one corner arc, with a side of 2*arcRadius.
     */
    private RectF[] arcs;

    private Rect mCameraPreviewRect;

    private int mRotation;
    private int mRotationFlip;
    private Context mContext;
    private boolean hideCardIOLogo;
    private String scanInstructions = "";
    /**
     * Stays 0 until setGuideColor is called, and 0 is fully transparent, so the edges and text are
     * invisible by default.
     */
    private int guideColor;
    private int overColor;
    private int mState;
    private DetectionInfo mDInfo;
    private Bitmap mBitmap;
    private Rect mTorchRect;
    private Rect mLogoRect;
    private float mScale = 1.0f;
    public OverlayView(Context context, AttributeSet attrs) {
        this(context, attrs, false);
    }

    public OverlayView(Context context, AttributeSet attrs, boolean allowSwipe) {
        super(context, attrs);
        mContext = context;
        mRotationFlip = 1;
        // Density over 1.5: a density of 3.0 gives 2.0, which makes 52px text with 68px line
        // spacing.
        mScale = getResources().getDisplayMetrics().density / 1.5f;
        mGuidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mResources = this.getResources();
        initPaint();
        initBitmap(R.drawable.ic_tip_front,false,false);
    }

    /**
     * 初始化画笔
     */
    private void initPaint() {
        mBitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBitPaint.setFilterBitmap(true);
        mBitPaint.setDither(true);
    }
    /**
     * Draws the tip at 100x100 when isTorch is true and at 200x120 otherwise. When isRecognize is
     * true the destination is empty, which hides the tip, and isRecognize takes priority over
     * isTorch.
     */
    public void initBitmap(int id, boolean isTorch,boolean isRecognize) {
        mBitmap = ((BitmapDrawable) mResources.getDrawable(id)).getBitmap();
        mBitmap.getWidth();
        mSrcRect = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        if (!isRecognize) {
            if (isTorch) {
                mDestRect = new Rect(0, 0, 100, 100);
            }else{
                mDestRect = new Rect(0, 0, 200, 120);
            }
        } else {
            mDestRect = new Rect(0, 0, 0, 0);
        }
        invalidate();
    }


    /**
     * bitmap must be non-null. It is scaled into a 100x100 box, and no redraw is requested here.
     */
    public void setBitmap(Bitmap bitmap){
        cardBitmap = bitmap;
        mSrcCardBitMap = new Rect(0,0,bitmap.getWidth(),bitmap.getHeight());
        mDestCardBitmap = new Rect(0,0,100,100);
    }

    /**
     * Sets the guide rectangle and rotation, and recomputes the corner arcs and edge lines.
     *
     * @param guide
     * @param rotation
     */
    public void setGuideAndRotation(Rect guide, int rotation) {
        mRotation = rotation;
        mGuide = guide;
        invalidate();

        Point r;
        // Any rotation that is not a multiple of 180 sets mRotationFlip to -1, which negates the
        // text rotation in onDraw.
        if (mRotation % 180 != 0) {
            r = new Point((int) (40 * mScale), (int) (60 * mScale));
            mRotationFlip = -1;
        } else {
            r = new Point((int) (60 * mScale), (int) (40 * mScale));
            mRotationFlip = 1;
        }

        // Without a preview rect no geometry is built, and any earlier arrays keep their old
        // entries.
        if (mCameraPreviewRect != null) {
            // guide positioning and alignment calculations only
            if (arcs == null) {
                // The arrays are allocated once, and their entries are replaced on each call.
                arcs = new RectF[4];
            }

            // TOP-LEFT
            arcs[0] = new RectF(mGuide.left,
                    mGuide.top,
                    mGuide.left + 2 * arcRadius,
                    mGuide.top + 2 * arcRadius);

            // TOP-RIGHT
            arcs[1] = new RectF(mGuide.right - 2 * arcRadius,
                    mGuide.top,
                    mGuide.right,
                    mGuide.top + 2 * arcRadius);

            // BOTTOM-RIGHT
            arcs[2] = new RectF(mGuide.right - 2 * arcRadius,
                    mGuide.bottom - 2 * arcRadius,
                    mGuide.right,
                    mGuide.bottom);

            // BOTTOM-LEFT
            arcs[3] = new RectF(mGuide.left,
                    mGuide.bottom - 2 * arcRadius,
                    mGuide.left + 2 * arcRadius,
                    mGuide.bottom);

            // Lines run between the arc ends, inset by arcRadius. A guide of (100, 200, 500, 450)
            // gives a top line from x 120 to 480 at y 200, and a top-left arc box of (100, 200,
            // 140, 240).
            if (lines == null) {
                lines = new Rect[4];
            }

            // TOP
            lines[0] = new Rect(mGuide.left + arcRadius,
                    mGuide.top,
                    mGuide.right - arcRadius,
                    mGuide.top);

            // RIGHT
            lines[1] = new Rect(mGuide.right,
                    mGuide.top + arcRadius,
                    mGuide.right,
                    mGuide.bottom - arcRadius);

            // BOTTOM
            lines[2] = new Rect(mGuide.left + arcRadius,
                    mGuide.bottom,
                    mGuide.right - arcRadius,
                    mGuide.bottom);

            // LEFT
            lines[3] = new Rect(mGuide.left,
                    mGuide.top + arcRadius,
                    mGuide.left,
                    mGuide.bottom - arcRadius);
        }
    }
    public void drawBitmap(Bitmap bitmap){
        this.bitmap = bitmap;
        invalidate();
    }

    /**
     * Stores the detection info and redraws; null is ignored.
     *
     * @param info
     */
    public void setDetectionInfo(DetectionInfo info) {
        if (info == null){
            return;
        }
        mDInfo = info;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (mGuide == null || mCameraPreviewRect == null) {
            // not yet set up
            return;
        }
        {   // shade everything outside the guide region
            canvas.save();
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();

            canvas.clipRect(0, 0, width, height);
            Path path = new Path();
            float[] pLeftTop = {20f, 20f};//上左
            float[] pRightTop = {20f, 20f};//上右
            float[] pRightBottom = {20f, 20f};//下右
            float[] pLeftBottom = {20f, 20f};//下左
            // Corner radii of 20 match arcRadius, so the cutout lines up with the drawn arcs.
            float[] radii = {pLeftTop[0], pLeftTop[1], pRightTop[0], pRightTop[1], pRightBottom[0], pRightBottom[1], pLeftBottom[0], pLeftBottom[1]};
            path.addRoundRect(new RectF(mGuide.left, mGuide.top, mGuide.right, mGuide.bottom), radii, Path.Direction.CW);
            // DIFFERENCE limits the fill to outside the rounded guide, so the guide area stays
            // unshaded.
            canvas.clipPath(path, Region.Op.DIFFERENCE);
            canvas.drawColor(Color.parseColor("#99000000"));//设置透明度
            canvas.restore();
            // end block drawing
        }

        {   // arcs and lines to show edges
            canvas.save();
            mGuidePaint.clearShadowLayer();
            mGuidePaint.setStyle(Paint.Style.STROKE);
            mGuidePaint.setStrokeWidth(3);
            // Each pass draws one edge and one corner. Arc i starts at 180 + 90*i degrees (180,
            // 270, 0 and 90) and sweeps 90 degrees clockwise.
            for (int i = 0; i < 4; i++) {
                mGuidePaint.setColor(guideColor);
                canvas.drawLine(lines[i].left, lines[i].top, lines[i].right, lines[i].bottom, mGuidePaint);
                mGuidePaint.setColor(guideColor);
                canvas.drawArc(arcs[i], 90 * i + 180, 90, false, mGuidePaint);
            }
            mGuidePaint.setColor(guideColor);
            float lineHeight = GUIDE_LINE_HEIGHT * mScale;
            float guideFontSize = GUIDE_FONT_SIZE * mScale;
            // Alignment and size are set after this helper, so these two values override anything
            // it set for them.
            Util.setupTextPaintStyle(mGuidePaint);
            mGuidePaint.setTextAlign(Paint.Align.CENTER);
            mGuidePaint.setTextSize(guideFontSize);
            // Moves the origin to the guide centre, shifted down by the tip's drawn height so the
            // text sits below the tip; the 200x120 tip gives a 120px shift.
            canvas.translate(mGuide.left + mGuide.width() / 2, mGuide.top + mGuide.height() / 2+mDestRect.height());
            canvas.rotate(mRotationFlip * mRotation);
            if (scanInstructions != null && scanInstructions != ""){
                //多行文字
                String[] instructions = scanInstructions.split("\n");
                // Centres the block of lines on the origin. With mScale 1 and two lines, -((34 -
                // 26) / 2) - 3 = -7, so the baselines fall at -7 and 27; a single line sits at 10.
                float lineOffset = -(((instructions.length - 1) * lineHeight - guideFontSize) / 2) - 3;
                for (int i = 0; i < instructions.length; i++) {
                    canvas.drawText(instructions[i], 0, lineOffset, mGuidePaint);
                    lineOffset += lineHeight;
                }
            }
            canvas.restore();
        }

        { // tip bitmap centred in the guide
            canvas.save();
            // Centres the tip's box on the guide, and the empty box from isRecognize draws
            // nothing.
            canvas.translate(mGuide.left + mGuide.width() / 2 - mDestRect.width() / 2, mGuide.top + mGuide.height() / 2- mDestRect.height() / 2);
            canvas.drawBitmap(mBitmap, mSrcRect, mDestRect, mBitPaint);
            canvas.restore();
        }

        { //bitmap
            canvas.save();
            if (cardBitmap!=null){
                // Places the thumbnail at the guide's top-left corner, using the box set in
                // setBitmap.
                canvas.translate(mGuide.left ,mGuide.top);
                canvas.drawBitmap(cardBitmap,mSrcCardBitMap,mDestCardBitmap,mBitPaint);
            }
            canvas.restore();
        }
    }

    /**
     * Sets whether the logo is hidden.
     *
     * @param hide true to hide the logo
     */
    public void setHideCardIOLogo(boolean hide) {
        hideCardIOLogo = hide;
    }

    /**
     * Return whether or not the logo is hidden.
     *
     * @return true if hidden
     */
    public boolean getHideCardIOLogo() {
        return hideCardIOLogo;
    }

    /**
     * Must be set before setGuideAndRotation for the edge geometry to be built. The same Rect
     * instance is kept.
     */
    public void setCameraPreviewRect(Rect previewRect) {
        mCameraPreviewRect = previewRect;

    }

    public void setOverColor(int overColor) {
        this.overColor = overColor;
    }


    public void setGuideColor(int guideColor) {
        this.guideColor = guideColor;
    }

    public int getGuideColor() {
        return guideColor;
    }


    public String getScanInstructions() {
        return scanInstructions;
    }

    /**
     * Lines may be separated by newlines, and onDraw draws each one centred. No redraw is
     * requested, so the change shows on the next draw.
     */
    public void setScanInstructions(String instructions) {
        this.scanInstructions = instructions;
    }
}
