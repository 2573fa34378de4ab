/*
 * Shows a two-step tutorial overlay on top of the window's root view. The overlay is a translucent
 * dark bitmap with transparent holes punched over target views, plus hint images added to the
 * root. setGuide builds the bitmap, canvas and erasing paint, attaches this view, and draws step
 * one, while onDraw only copies the bitmap to the screen. Clicking a step's "know" image removes
 * that step's hints. onClick uses how many hint images there were to tell the steps apart: four
 * means step one ended, so it redraws the mask for step two; three means step two ended, so the
 * overlay removes itself.
 */
package com.mc.mcpartner.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mc.mcpartner.R;

import java.util.ArrayList;
import java.util.List;

public class LoanGuide extends View implements View.OnClickListener{


    private Context context;
    /**
     * bitmap is the mask shown by onDraw, canvas draws into it, and paint is set to erase, so
     * every shape drawn with it becomes a see-through hole.
     */
    private Bitmap bitmap;
    private Canvas canvas;
    private Paint paint;
    private List<View> viewList;
    /**
     * Hint images currently added to viewGroup; onClick reads its size as the marker of which step
     * is showing.
     */
    private List<ImageView> imageList;
    private ViewGroup viewGroup;

    public LoanGuide(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Must be called after the root is laid out, and views needs at least five entries, because
     * the two steps read indexes 0 to 4. An empty list stores an empty state and returns without
     * attaching anything.
     */
    public void setGuide(List<View> views){

        this.viewList = views;
        imageList = new ArrayList<>();
        if (views.size() == 0)return;
        View root  = views.get(0).getRootView();
        if (root instanceof ViewGroup)viewGroup = (ViewGroup)root;
        if (viewGroup == null)return;


        // The mask matches the root's size so window coordinates map directly onto it; a root with
        // zero width or height makes createBitmap throw.
        bitmap = Bitmap.createBitmap(viewGroup.getWidth(), viewGroup.getHeight(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        canvas.drawColor(Color.parseColor("#99000000"));

        paint = new Paint();

        // DST_OUT clears the destination wherever a shape is drawn, which cuts holes through the
        // dim layer.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        // Added as the root's last child, so it draws over the existing content; being clickable
        // lets it take touches aimed at the views underneath.
        viewGroup.addView(this);

        setClickable(true);

        firstGuide();

    }

    //填充第一步新手引导
    private void firstGuide(){
        int[] location = new int[2];
        viewList.get(0).getLocationInWindow(location);
        // The circle's radius is half the target's width, and its centre sits radius pixels right
        // of and below the target's top-left corner.
        float radius = viewList.get(0).getWidth()  / 2;

        //中央圆
        canvas.drawCircle(location[0]+radius,location[1]+radius,radius,paint);

        ImageView image1 = new ImageView(context);

        image1.setImageResource(R.mipmap.guide_loan_1);


        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(dp2px(170),dp2px(49));
        image1.setLayoutParams(params);

        // The hint's right edge lands on the hole's centre: at density 2 with left 500 and radius
        // 60, x = 500 - 340 + 60 = 220, so the right edge is at 560.
        image1.setX(location[0]-dp2px(170)+radius);
        image1.setY(location[1]+dp2px(49)/2);

        viewGroup.addView(image1);

        imageList.add(image1);




        viewList.get(1).getLocationInWindow(location);

        int w = viewList.get(1).getWidth();

        int h = viewList.get(1).getHeight();

        // The hole is centred on the target, with a diameter equal to the target's height.
        canvas.drawCircle(location[0]+w/2,location[1]+h/2,h/2,paint);



        ImageView image2 = new ImageView(context);

        image2.setImageResource(R.mipmap.guide_loan_2);

        ViewGroup.LayoutParams params2 = new ViewGroup.LayoutParams(dp2px(129),dp2px(107));

        image2.setLayoutParams(params2);

        image2.setX(location[0]+dp2px(40));

        image2.setY(location[1]+h+dp2px(5));

        viewGroup.addView(image2);

        imageList.add(image2);



        viewList.get(2).getLocationInWindow(location);

        int w2 = viewList.get(2).getWidth();

        int h2 = viewList.get(2).getHeight();

        canvas.drawCircle(location[0]+w2/2,location[1]+h2/2,h2/2,paint);

        ImageView image3 = new ImageView(context);

        image3.setImageResource(R.mipmap.guide_loan_3);

        ViewGroup.LayoutParams params3 = new ViewGroup.LayoutParams(dp2px(128),dp2px(77));

        image3.setLayoutParams(params3);

        image3.setX(location[0]+dp2px(35));
        // Shifting up by the image's own height puts its bottom edge on the target's top edge.
        image3.setY(location[1]- dp2px(77));


        viewGroup.addView(image3);


        imageList.add(image3);

        int w3 = viewGroup.getWidth();
        int h3 = viewGroup.getHeight();

        ImageView image4 = new ImageView(context);

        image4.setImageResource(R.mipmap.guide_know);

        ViewGroup.LayoutParams params4 = new ViewGroup.LayoutParams(dp2px(120),dp2px(40));

        image4.setLayoutParams(params4);

        // The 120dp button starts 140dp from the right edge, which leaves a 20dp margin on its
        // right.
        image4.setX(w3 - dp2px(140));

        image4.setY(h3 - dp2px(150));

        viewGroup.addView(image4);

        imageList.add(image4);


        // Only this button advances the guide; clicks on the overlay itself do nothing beyond
        // being consumed.
        image4.setOnClickListener(this);


    }

    private void secondGuide(){
        int[] location = new int[2];

        viewList.get(3).getLocationInWindow(location);

        int w = viewList.get(3).getWidth();

        int h = viewList.get(3).getHeight();



        // This rectangular hole covers the target's full height and reaches 10dp past it on both
        // sides.
        canvas.drawRect(location[0]-dp2px(10),location[1],location[0]+w+dp2px(10),location[1]+h,paint);

        ImageView image1 = new ImageView(context);

        image1.setImageResource(R.mipmap.guide_loan_4);


        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(dp2px(215),dp2px(90));
        image1.setLayoutParams(params);

        image1.setX(location[0]+dp2px(20));

        image1.setY(location[1]+h);

        viewGroup.addView(image1);

        imageList.add(image1);


        viewList.get(4).getLocationInWindow(location);

        int w2 = viewList.get(4).getWidth();

        int h2 = viewList.get(4).getHeight();

        canvas.drawRect(location[0],location[1],location[0]+w2,location[1]+h2,paint);


        ImageView image2 = new ImageView(context);

        image2.setImageResource(R.mipmap.guide_loan_5);


        ViewGroup.LayoutParams params2 = new ViewGroup.LayoutParams(dp2px(135),dp2px(99));
        image2.setLayoutParams(params2);

        image2.setX(location[0]+dp2px(20));

        image2.setY(location[1]+h2+dp2px(10));

        viewGroup.addView(image2);

        imageList.add(image2);

        int w3 = viewGroup.getWidth();
        int h3 = viewGroup.getHeight();

        ImageView image4 = new ImageView(context);

        image4.setImageResource(R.mipmap.guide_know);

        ViewGroup.LayoutParams params4 = new ViewGroup.LayoutParams(dp2px(120),dp2px(40));

        image4.setLayoutParams(params4);

        image4.setX(w3 - dp2px(140));

        image4.setY(h3 - dp2px(120));

        viewGroup.addView(image4);

        imageList.add(image4);


        image4.setOnClickListener(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap,0,0,null);
    }

    @Override
    public void onClick(View view) {
        // Each step's hints are removed first, whichever step is ending.
        for (ImageView i:imageList){
            viewGroup.removeView(i);
        }

        // After step one the list holds four images and after step two it holds three, so three
        // means the guide is done.
        if (imageList.size() == 3) {
            viewGroup.removeView(this);
            return;
        }

        // Clearing first matters: painting the dim colour over the old mask would darken it
        // further and leave step one's holes partly open.
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);

        imageList.clear();

        canvas.drawColor(Color.parseColor("#99000000"));

        secondGuide();

    }

    private int dp2px(float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds the result: 49dp at density 1.5 is 73.5 + 0.5, which
        // gives 74 px.
        return (int) (dpValue * scale + 0.5f);
    }
}
