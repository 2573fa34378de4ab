/*
 * Captures a handwritten signature and returns it to the calling activity as PNG bytes. The
 * DrawView is added only after the sign_layout container has been laid out. The clear button
 * resets the drawing and shows the hint again, and the confirm button returns result code 1 with
 * the image under the bitmap extra.
 */
package com.mc.mcpartner.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mc.mcpartner.R;
import com.mc.mcpartner.view.DrawView;

import java.io.ByteArrayOutputStream;

public class SignActivity extends AppCompatActivity implements View.OnClickListener{

    private LinearLayout ll_back;
    private TextView tv_title;
    private TextView clear_text;
    private RelativeLayout sign_layout;
    private DrawView drawView;
    private TextView sure_text;
    private TextView tip_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
        init();
    }

    private void init() {
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        clear_text = (TextView) findViewById(R.id.clear_text);
        sign_layout = (RelativeLayout) findViewById(R.id.sign_layout);
        sure_text = (TextView) findViewById(R.id.sure_text);
        tip_text = (TextView) findViewById(R.id.tip_text);

        clear_text.setOnClickListener(this);
        ll_back.setOnClickListener(this);
        sure_text.setOnClickListener(this);
        tv_title.setText("签名");

        // Runs after layout, when the container's width and height are known; before layout both
        // read 0, and the DrawView is sized from them.
        sign_layout.post(new Runnable() {
            @Override
            public void run() {
                int sign_width = sign_layout.getWidth();
                int sign_height = sign_layout.getHeight();
                drawView = new DrawView(SignActivity.this,SignActivity.this,sign_width,sign_height);
                sign_layout.addView(drawView);
            }
        });
    }

    /**
     * Hides the hint text; it is public so that code outside this class can call it, and the clear
     * button shows the hint again.
     */
    public void removeTip() {
        this.tip_text.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.ll_back:
                this.finish();
                break;
            case R.id.clear_text:
                // The hint is shown again because clearing leaves the pad blank.
                drawView.clear();
                tip_text.setVisibility(View.VISIBLE);
                break;
            case R.id.sure_text:
                Bitmap bitmap = drawView.getBitmap();
                Intent intent = new Intent();
                // The pad travels as PNG bytes: a full-size bitmap would pass the binder's 1 MB limit.
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 100 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
                intent.putExtra("bitmap",png.toByteArray());
                // The caller receives a byte array, not a Bitmap, under bitmap with result code 1,
                // and must decode it, for example with BitmapFactory.decodeByteArray.
                setResult(1,intent);
                finish();
                break;

        }
    }
}
