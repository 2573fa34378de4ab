/*
 * Opens a camera QR scanner and hands the first decoded text back to the calling screen. Scanning
 * starts in onStart and the camera stops in onStop, so it runs only while the screen is visible.
 * On success the text is returned under "number" with result code 1 and the screen closes. A
 * camera failure shows a toast and leaves the screen open.
 */
package com.mc.mcpartner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.mc.mcpartner.R;

// 扫一扫
public class ScanActivity extends AppCompatActivity implements QRCodeView.Delegate,View.OnClickListener {

    private ZXingView zXingView;            // 扫描控件
    private ImageView back_img;             // 返回

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        init();
    }

    private void init() {
        back_img = (ImageView)findViewById(R.id.back_img);
        zXingView = (ZXingView)findViewById(R.id.zXingView);

        back_img.setOnClickListener(this);
        // Registering the delegate routes decode results to onScanQRCodeSuccess and camera
        // failures to onScanQRCodeOpenCameraError.
        zXingView.setDelegate(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_img:
                finish();
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        zXingView.startSpotAndShowRect();
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        handleResult(result);
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        Toast.makeText(this,"打开相机失败！",Toast.LENGTH_SHORT).show();
    }

    // 扫描成功
    private void handleResult(String result) {
        // The camera is stopped before finishing so no further decode callbacks arrive. Callers
        // must check for result code 1 and then read the "number" extra.
        zXingView.stopCamera();

        Intent intent = new Intent();
        intent.putExtra("number",result);
        setResult(1,intent);
        finish();
    }

    @Override
    protected void onStop() {
        zXingView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        zXingView.onDestroy();
        super.onDestroy();
    }
}
