/*
 * Hosts a web page in a WebView and supplies photos to the page's file inputs. When the page asks
 * for a file, one of two chooser hooks stores the page's callback and offers a gallery-or-camera
 * dialog. The picked or captured image goes to a system crop screen, and onActivityResult hands
 * the cropped file to the stored callback. fileUri is shared across these steps: it first holds
 * the camera output, then the crop output, which is what the page receives. A cancel or failure
 * answers the stored callback with null so the page's input is released.
 */
package com.mc.mcpartner.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.mc.mcpartner.R;
import com.mc.mcpartner.util.Constants;

import java.io.File;

public class UploadImgActivity extends AppCompatActivity {

    /**
     * Request codes for gallery picks from the older and the newer chooser hook. onActivityResult
     * tells the two paths apart by these codes, alongside 4 for the camera and REQUESTCODE_CUTTING
     * for the crop.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 1;
    public static final int FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5 = 2;

    /**
     * Each callback is set to null right after it is answered, so a later result cannot answer it
     * a second time.
     */
    public ValueCallback<Uri> mUploadMessage;//接收返回的裁剪之后的图片
    public ValueCallback<Uri[]> mUploadMessageForAndroid5;//接收返回的裁剪之后的图片，5.0用的
    /**
     * startPhotoZoom overwrites this with the crop output, so after cropping it no longer points
     * at the camera file.
     */
    private Uri fileUri;//装载拍摄之后的图片
    private static final int REQUESTCODE_CUTTING = 3;//裁剪的requestCode
    private WebView webView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        init();
    }

    private void init() {

        webView = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        // Scripts, DOM storage and script-opened windows are enabled for the page. gb2312 is only
        // the fallback encoding for pages that declare none.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDefaultTextEncodingName("gb2312");
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String SCHEME_WEIXIN = "weixin:";
                String SCHEME_ALIPAY = "alipays://platformapi";
                // Links with either of the two payment-app schemes go to the system via
                // ACTION_VIEW instead of loading in the WebView, and returning true stops the
                // WebView from trying them. The first scheme matches anywhere in the URL, the
                // second only as a prefix. If no app takes the link, the exception is printed and
                // the page stays put.
                if (url.contains(SCHEME_ALIPAY)) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if(url.startsWith(SCHEME_WEIXIN)){
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else {
                    return super.shouldOverrideUrlLoading(view, url);
                }

                return true;
            }
        });
        //文件上传相关
        webView.setWebChromeClient(new WebChromeClient() {// 不设置支持不了表单上传照片/视频

            // This is not an override. Older WebViews look this method up by name to open a
            // single-file chooser, and it is the path that fills mUploadMessage.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                                           String capture) {
                openFileChooserImpl(uploadMsg);
            }

            // The API 21+ hook. Returning true means filePathCallback is now owed an answer, given
            // either by the crop result or by null on cancel or failure.
            @Override
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                onenFileChooseImpleForAndroid(filePathCallback);
                return true;
            }
        });
        // Loads the login page from Constants.host. File inputs on it and on pages reached from it
        // go through the chooser hooks above.
        webView.loadUrl(Constants.host + "/McangPartner/page/login.html");
    }

    private void openFileChooserImpl(ValueCallback<Uri> uploadMsg) {
        // The callback is kept in a field because the answer arrives later, in onActivityResult or
        // in the dialog's cancel listener.
        mUploadMessage = uploadMsg;
        AlertDialog.Builder builder = new AlertDialog.Builder(UploadImgActivity.this);
        builder.setTitle("请选择操作");
        builder.setPositiveButton("图库", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(
                        Intent.createChooser(i, "File Chooser"),
                        FILE_CHOOSER_RESULT_CODE);
            }
        });
        builder.setNegativeButton("相机", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    //启动相机程序
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The photo folder on external storage is created on first use.
                    File cacheDirectory = new File(Environment.getExternalStorageDirectory(), "mcpartner");
                    if (!cacheDirectory.exists()) {
                        cacheDirectory.mkdirs();
                    }
                    //照片设置唯一标识，防止覆盖
                    long currentTimeMillis = System.currentTimeMillis();
                    // This path always uses a file URI, unlike the newer hook, which switches to
                    // FileProvider on API 24 and up.
                    fileUri = Uri.fromFile(new File(cacheDirectory, currentTimeMillis + ".jpg"));
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                    // Request code 4 is the camera case in onActivityResult, shared with the newer
                    // hook.
                    startActivityForResult(intent, 4);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        // Fires only on back or an outside touch. Pressing a button dismisses the dialog without
        // calling this, so the callback is left for onActivityResult.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                    mUploadMessage = null;
                }
            }
        });
    }

    /**
     * Same dialog as openFileChooserImpl but for the array callback, with the gallery opened
     * through an explicit ACTION_CHOOSER intent.
     */
    private void onenFileChooseImpleForAndroid(ValueCallback<Uri[]> filePathCallback) {
        mUploadMessageForAndroid5 = filePathCallback;
        AlertDialog.Builder builder = new AlertDialog.Builder(UploadImgActivity.this);
        builder.setTitle("请选择操作");
        builder.setPositiveButton("图库", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, i);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
                startActivityForResult(chooserIntent, FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5);
            }
        });
        builder.setNegativeButton("相机", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    //启动相机程序
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File cacheDirectory = new File(Environment.getExternalStorageDirectory(), "mcpartner");
                    if (!cacheDirectory.exists()) {
                        cacheDirectory.mkdirs();
                    }
                    //照片设置唯一标识，防止覆盖
                    long currentTimeMillis = System.currentTimeMillis();
                    File End_File = new File(cacheDirectory, currentTimeMillis + ".jpg");
                    // API 24 and up reject file URIs passed to other apps, so the camera gets a
                    // content URI from FileProvider. The authority string must match the provider
                    // declared for the app.
                    if (Build.VERSION.SDK_INT >= 24) {
                        //填写包名
                        fileUri = FileProvider.getUriForFile(UploadImgActivity.this, "com.mc.mcpartner.fileprovider", End_File);
                    } else {
                        fileUri = Uri.fromFile(End_File);
                    }
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                    startActivityForResult(intent, 4);
                } catch (Exception e) {
                    e.printStackTrace();
                    // If the camera cannot be started, no result will come back, so the callback
                    // is answered with null at once.
                    if (mUploadMessageForAndroid5 != null) {
                        mUploadMessageForAndroid5.onReceiveValue(null);
                        mUploadMessageForAndroid5 = null;
                    }
                }

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mUploadMessageForAndroid5 != null) {
                    mUploadMessageForAndroid5.onReceiveValue(null);
                    mUploadMessageForAndroid5 = null;
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            //文件管理器和图库返回值
            case FILE_CHOOSER_RESULT_CODE:
                // A cancelled pick or a missing intent counts as no file.
                Uri result = intent == null || resultCode != RESULT_OK ? null
                        : intent.getData();
                // Nothing is waiting for a file, so the result is dropped.
                if (mUploadMessage == null)
                    return;
                if (result != null) {
                    // A picked image is cropped first, and the callback stays pending until the
                    // crop result arrives.
                    startPhotoZoom(result);
                } else {
                    mUploadMessage.onReceiveValue(null);
                    mUploadMessage = null;
                }
                break;
            //图库返回值，5.0
            case FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5:
                Uri uri;
                if (intent == null || resultCode != RESULT_OK) {
                    uri = null;
                } else {
                    uri = intent.getData();
                }
                if (mUploadMessageForAndroid5 == null)
                    return;
                if (uri != null) {
                    startPhotoZoom(uri);
                } else {
                    mUploadMessageForAndroid5.onReceiveValue(null);
                    mUploadMessageForAndroid5 = null;
                }
                break;
            //拍摄返回值
            case 4:
                // The photo is read back from fileUri, which the camera option set before
                // launching, not from the returned intent.
                if (resultCode == RESULT_OK && fileUri != null) {//拍照成功
                    try {
                        //跳转至裁剪
                        startPhotoZoom(fileUri);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A cancelled shot answers whichever callback is pending with null, since both
                    // paths share this request code.
                    cancelUploadCallbacks();
                }
                break;
            //拍摄和图库裁剪返回值

            case REQUESTCODE_CUTTING:
                // On success the page receives fileUri, which by now is the crop output, not the
                // original pick or photo. Both callbacks are checked so a request from either hook
                // is answered.
                if (resultCode == RESULT_OK) {
                    try {
                        if (mUploadMessageForAndroid5 != null) {
                            Uri[] uris = new Uri[1];
                            uris[0] = fileUri;
                            //返回给前端
                            mUploadMessageForAndroid5.onReceiveValue(uris);
                            Log.i("tag", uris[0].toString());
                            mUploadMessageForAndroid5 = null;
                            Toast.makeText(UploadImgActivity.this, "设置成功！", Toast.LENGTH_SHORT).show();
                        }
                        if (mUploadMessage != null) {
                            mUploadMessage.onReceiveValue(fileUri);
                            mUploadMessage = null;
                            Toast.makeText(UploadImgActivity.this, "设置成功！", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        //失败的时候取消之前的返回值
                        cancelUploadCallbacks();
                    }
                } else {//不成功也取消
                    cancelUploadCallbacks();
                }
                break;
        }
    }

    /**
     * Opens the system crop screen for a 1:1 crop scaled to 300 by 300, written to small.jpg in
     * the mcpartner folder, and points fileUri at that file. Every crop reuses that one name, so
     * each crop overwrites the previous one. The result returns under REQUESTCODE_CUTTING.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        //是否可以裁剪
        intent.putExtra("crop", "true");
        // 裁剪框的比例，1：1
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 裁剪后照片的长宽
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        File cacheDirectory = new File(Environment.getExternalStorageDirectory(), "mcpartner");
        if (!cacheDirectory.exists()) {
            cacheDirectory.mkdirs();
        }
        File End_File = new File(cacheDirectory, "small.jpg");
        fileUri = Uri.fromFile(End_File);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        // setFlags replaces any earlier flags and addFlags then adds read access, so the crop app
        // receives both write and read grants for the intent's data URI.
        intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, REQUESTCODE_CUTTING);
    }

    /** Answers a pending file chooser with no file, so the page's file input is released. */
    private void cancelUploadCallbacks() {
        if (mUploadMessageForAndroid5 != null) {
            mUploadMessageForAndroid5.onReceiveValue(null);
            mUploadMessageForAndroid5 = null;
        }
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(null);
            mUploadMessage = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the page's history. Only when no history is left does it close
        // the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {//点击了返回按钮
            webView.goBack();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
