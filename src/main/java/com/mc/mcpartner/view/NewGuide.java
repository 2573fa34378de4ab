/*
 * Walks the user through up to five highlighted views, one at a time, on a full-screen overlay
 * attached to the root view. setView draws the first hole and adds both the hint image and a
 * "know" image. After that, every click on the overlay calls updateView, which moves index on by
 * one, repaints the mask with a new hole, and moves the same hint image with a new picture. Once
 * the last index has been shown, the next click removes the hint, the know image and the overlay.
 * The bitmap, canvas, paint, group and index are shared between these calls.
 */
package com.mc.mcpartner.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mc.mcpartner.R;

import java.util.List;

public class NewGuide extends View implements View.OnClickListener {

    private Context context;
    private Bitmap bitmap;
    private Canvas canvas;
    private Paint paint;
    private ViewGroup group;
    private ImageView image;
    private ViewGroup.LayoutParams params;
    private ImageView knowImage;
    private List<View> viewList;
    private View root;
    /**
     * Position in viewList of the view currently highlighted; it starts at 0 and only increases.
     */
    private int index = 0;


    public NewGuide(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Needs the root to be laid out and the list to have at least five views, because the know
     * image is placed using index 4.
     */
    public void setView(List<View> view) {

        View child = view.get(index);

        this.viewList = view;

        root = child.getRootView();

        bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);

        canvas = new Canvas(bitmap);

        canvas.drawColor(Color.parseColor("#99000000"));

        paint = new Paint();

        int[] location = new int[2];

        child.getLocationInWindow(location);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        // The circular hole is centred on the target, and its radius is half the target's width.
        canvas.drawCircle(location[0] + child.getWidth() / 2, location[1] + child.getHeight() / 2, child.getWidth() / 2, paint);

        group = (ViewGroup) root;

        // Both -1 values mean MATCH_PARENT, so the overlay covers the whole root.
        group.addView(this, -1, -1);

        image = new ImageView(context);

        image.setImageResource(R.mipmap.guide_notify);

        // The hint is 230dp wide, so this puts its right edge on the target's left edge.
        image.setX(location[0] - dp2px(230));

        image.setY(location[1] + child.getHeight() / 4);

        params = new ViewGroup.LayoutParams(dp2px(230), dp2px(160));

        group.addView(image, params);

        knowImage = new ImageView(context);

        knowImage.setImageResource(R.mipmap.guide_know);

        int[] ww = new int[2];

        viewList.get(4).getLocationInWindow(ww);

        knowImage.setX(root.getWidth() - dp2px(140));

        // The know image sits 60dp above the top of the fifth view, 140dp in from the right edge
        // of the root.
        knowImage.setY(ww[1]- dp2px(60));

        params = new ViewGroup.LayoutParams(dp2px(120), dp2px(40));

        group.addView(knowImage, params);

        // Any tap on the overlay moves the guide forward.
        this.setOnClickListener(this);

    }

    private void updateView() {


        // With five views, clicks one to four show indexes 1 to 4; on the fifth click index is 4,
        // which equals size - 1, so the overlay is removed.
        if (viewList.size() > 1 && index < viewList.size() - 1) {
            index += 1;
            View child = viewList.get(index);
            int[] location = new int[2];
            child.getLocationInWindow(location);

            // The bitmap is wiped to transparent before being re-dimmed, so the previous hole
            // closes and the dim level stays the same.
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);

            canvas.drawColor(Color.parseColor("#99000000"));

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

            switch (index) {

                case 1:
                    canvas.drawCircle(location[0] + child.getWidth() / 2, location[1] + child.getHeight() / 2, child.getWidth() / 2, paint);
                    image.setImageResource(R.mipmap.guide_trade);
                    image.setX(location[0] + child.getWidth());
                    // The image's bottom lines up with the target's vertical centre: top 400,
                    // height 100, density 2 gives y = 400 - (320 - 50) = 130, and 130 + 320 = 450.
                    image.setY(location[1] - (dp2px(160) - child.getHeight() / 2));
                    params = new ViewGroup.LayoutParams(dp2px(230), dp2px(160));
                    // Removing the image and adding it back applies the new layout params and puts
                    // it last in the group's child order.
                    group.removeView(image);
                    group.addView(image, params);
                    break;
                case 2:
                    canvas.drawCircle(location[0] + child.getWidth() / 2, location[1] + child.getHeight() / 2, child.getWidth() / 2, paint);
                    image.setImageResource(R.mipmap.guide_yaoqing);
                    image.setX(location[0] + child.getWidth() / 2);
                    image.setY(location[1] + child.getHeight());
                    params = new ViewGroup.LayoutParams(dp2px(230), dp2px(160));
                    group.removeView(image);
                    group.addView(image, params);
                    break;
                case 3:
                    canvas.drawCircle(location[0] + child.getWidth() / 2, location[1] + child.getHeight() / 2, child.getWidth() / 2, paint);
                    image.setImageResource(R.mipmap.guide_jifen);
                    image.setX(location[0] + child.getWidth());
                    image.setY(location[1] - (dp2px(160) - child.getHeight() / 2));
                    params = new ViewGroup.LayoutParams(dp2px(230), dp2px(160));
                    group.removeView(image);
                    group.addView(image, params);
                    break;
                case 4:
                    Rect rect = new Rect(location[0],location[1],location[0]+child.getWidth(),location[1]+child.getHeight());
                    canvas.drawRect(rect,paint);
                    image.setImageResource(R.mipmap.guide_red);
                    // At density 2 with left 0 and width 600, x = (600 - 320) / 2 = 140, which
                    // centres a 160dp span over the target.
                    image.setX(location[0] + (child.getWidth() - dp2px(160)) / 2);
                    image.setY(location[1] - dp2px(160));
                    params = new ViewGroup.LayoutParams(dp2px(230), dp2px(160));
                    group.removeView(image);
                    group.addView(image, params);
                    break;
            }
        } else {
            // Clearing the bitmap and removing all three views ends the guide.
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            group.removeView(image);
            group.removeView(knowImage);
            group.removeView(this);
        }
        // Asks onDraw to run again so the updated bitmap is shown.
        invalidate();
    }

    @Override
    public void onClick(View view) {
        updateView();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, 0, 0, null);
    }


    private int dp2px(float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
