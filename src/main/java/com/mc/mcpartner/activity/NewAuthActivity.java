/*
 * Collects two images for identity verification: an ID-card front photo from the system camera and
 * a face image from a liveness-detection screen. Each image file is shrunk in place until it is at
 * most 1 MiB, then Base64-encoded and kept in a field. Both flows come back through
 * onActivityResult, keyed by request codes 1 and 2. The submit handler posts both strings in one
 * form only when both are present. The camera output path is kept in the saved-state bundle so the
 * result can still be read after the activity is recreated.
 */
package com.mc.mcpartner.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.alipayapi.Base64;
import com.mc.mcpartner.request.Request;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.util.ToastUtil;
import com.mc.mcpartner.view.MyDialog;
import com.turui.liveness.motion.MotionLivenessActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.FormBody;

/**
 * 新实名认证
 */
public class NewAuthActivity extends BaseActivity {
    private ImageView iv_front;// 正面
    private ImageView iv_live;// 活体
    private TextView tv_auth;// 提交认证按钮
    private TextView tv_toPeople;// 转人工
    private static final int REQUEST_CODE_LIVE = 1;// 活体识别Code
    private static final int REQUEST_CODE_ID_CARD = 2;// 身份证正面照Code
    private String mLiveBase64String;// 活体base64
    private String mIdCardBase64String;//身份证base64
    private File mIdCardFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_new_auth);
        super.onCreate(savedInstanceState);
        // Restores the pending camera output path so that onActivityResult can still encode and
        // delete the file after the activity was rebuilt while the camera ran.
        if (savedInstanceState != null && savedInstanceState.getString("idCardFile") != null) {
            mIdCardFile = new File(savedInstanceState.getString("idCardFile"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only once a capture has been started. The key must match the lookup in onCreate.
        if (mIdCardFile != null) {
            outState.putString("idCardFile", mIdCardFile.getPath());
        }
    }

    @Override
    protected void initView() {
        iv_front = (ImageView) findViewById(R.id.iv_front);
        iv_live = (ImageView) findViewById(R.id.iv_live);
        tv_auth = (TextView) findViewById(R.id.tv_auth);
        tv_toPeople = (TextView) findViewById(R.id.tv_toPeople);
    }

    @Override
    protected void addListener() {
        // tv_toPeople gets no click listener here because its link is handled by the ClickableSpan
        // built in toPeople.
        iv_front.setOnClickListener(this);
        iv_live.setOnClickListener(this);
        tv_auth.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        setTitle("实名认证");
        toPeople();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_front:// 身份证正面
                setCapture();
                break;
            case R.id.iv_live:// 活体检测
                // The liveness screen writes its result image under its RESULT_PATH, and
                // getLiveFile looks there after RESULT_OK.
                Intent intent = new Intent(context, MotionLivenessActivity.class);
                startActivityForResult(intent, REQUEST_CODE_LIVE);
                break;
            case R.id.tv_auth:// 提交认证
                auth();
                break;
        }
    }

    /**
     * 实名认证
     */
    private void auth() {
        // The ID card is checked before liveness. A null string also covers getImageBase64Content
        // failing to read the file.
        if (mIdCardBase64String == null || "".equals(mIdCardBase64String)) {
            ToastUtil.show("请先拍取身份证正面照");
            return;
        }

        if (mLiveBase64String == null || "".equals(mLiveBase64String)) {
            ToastUtil.show("请先进行活体认证");
            return;
        }
        //参数
        FormBody formBody = new FormBody.Builder()
                .add("idcard_image", mIdCardBase64String)
                .add("face_image", mLiveBase64String)
                .build();
        // Both images travel as Base64 form fields in a single POST. Only a success listener is
        // supplied here.
        new Request(context)
                .url(Constants.service_1 + "shiming.do?action=hcloudFaceShiming")
                .post(formBody)
                .start(new Request.OnSuccessListener() {
                    @Override
                    public void onSuccess(Request request) {
                        JSONObject jsonObject = JSONObject.parseObject(request.getResult());

                        MyDialog.Builder builder = new MyDialog.Builder(context);
                        builder.setMessage(jsonObject.getString("result"));
                        // The status is compared as the string "200". On success the dialog cannot
                        // be cancelled, and its button closes this screen. Any other status shows
                        // the server's message with a button that only dismisses the dialog.
                        if ("200".equals(jsonObject.getString("status"))) {
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                            builder.setCancelable(false);
                        } else {
                            builder.setPositiveButton("确定", null);
                        }

                        builder.create().show();
                    }
                });
    }

    /**
     * 转人工审核
     */
    private void toPeople() {
        // The plain prefix is set first and the span is appended after it, so only the trailing
        // "人工审核。" is tappable.
        tv_toPeople.setText("2.若识别认证多次失败，请转");
        SpannableString ss = new SpannableString("人工审核。");
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(context, AuthenActivity.class);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.themeColor));
                ds.setUnderlineText(true);      //设置下划线
            }
        };
        // The span covers all five characters of ss, from 0 to its length.
        ss.setSpan(clickableSpan, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_toPeople.append(ss);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        tv_toPeople.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 调用摄像头，拍摄身份证正面照
     */
    private void setCapture() {
        try {
            Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File extDir = new File(Environment.getExternalStorageDirectory(),
                    "mcpartner");//创建文件保存的路径
            if (!extDir.exists()) {//目录不存在，则创建
                extDir.mkdirs();
            }

            // Every capture targets the same mcpartner/face.jpg on external storage and overwrites
            // any earlier one.
            mIdCardFile = new File(extDir, "face.jpg");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                i.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, "com.mc.mcpartner.fileprovider", mIdCardFile));
            } else {
                i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mIdCardFile));
            }

            startActivityForResult(i, REQUEST_CODE_ID_CARD);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_LIVE) {
            if (resultCode == Activity.RESULT_OK) {
                // Null means the result directory holds no file ending in ".jpg".
                if (getLiveFile() == null) {
                    ToastUtil.show("找不到文件");
                    return;
                }
                File liveFile = getLiveFile();
                // getImageBase64Content compresses the file in place first, so the preview below
                // shows the compressed image.
                mLiveBase64String = getImageBase64Content(liveFile);// 图片转base64
                iv_live.setImageURI(Uri.parse(liveFile.getPath()));
            } else {
                // Any non-OK code, including a cancel, is turned into a toast by showErrorMessage.
                showErrorMessage(resultCode);
            }
        } else if (requestCode == REQUEST_CODE_ID_CARD) {// 身份证正面照
            if (resultCode == RESULT_OK) {
                // The image is encoded before the file is deleted, so mIdCardBase64String is what
                // keeps it for submission.
                mIdCardBase64String = getImageBase64Content(mIdCardFile);
                iv_front.setImageURI(Uri.parse(mIdCardFile.getPath()));
            }
            // The file is deleted after every camera result, whether or not the capture succeeded.
            if (mIdCardFile != null) {
                mIdCardFile.delete();
            }
        }
    }

    /**
     * 获取活体检测结果目录中的jpg文件
     *
     * @return 找不到时返回null
     */
    private File getLiveFile() {
        File file = new File(MotionLivenessActivity.RESULT_PATH);

        // list() returns null when the path is not a readable directory. The first ".jpg" in
        // listing order wins, and that order is not specified.
        if (file.exists() && file.list() != null) {
            for (File f : file.listFiles()) {
                String fileName = f.getName();
                int pointIndex = fileName.lastIndexOf('.');
                // pointIndex > 0 skips names that start with a dot, and the extension check is
                // case-sensitive. For example, "face_01.jpg" gives pointIndex 7 and the extension
                // "jpg", while "A.JPG" is not matched.
                if (pointIndex > 0) {
                    String isFileName = fileName.substring(pointIndex + 1);
                    if (isFileName.equals("jpg")) {
                        return f;
                    }
                }
            }
        }
        return null;
    }

    /**
     *人脸识别返回错误码提示信息
     * @param errorCode 活体检测返回的结果码
     */
    private void showErrorMessage(int errorCode) {
        // -1 marks "no mapping": any code missing from the switch falls through to the generic
        // "认证失败" toast. Codes 8, 17 and 18 share one message.
        int res_message = -1;
        switch (errorCode) {
            case 0:
                res_message = R.string.txt_error_canceled;
                break;
            case 3:
                res_message = R.string.txt_error_camera;
                break;
            case 2:
                res_message = R.string.txt_error_permission;
                break;
            case 7:
                res_message = R.string.txt_error_license_package_name;
                break;
            case 6:
                res_message = R.string.txt_error_license_expire;
                break;

            case 8:
            case 17:
            case 18:
                res_message = R.string.txt_error_license;
                break;
            case 4:
                res_message = R.string.txt_error_license_not_found;
                break;
            case 5:
                res_message = R.string.txt_error_state;
                break;
            case 9:
                res_message = R.string.txt_error_timeout;
                break;
            case 10:
                res_message = R.string.txt_error_model;
                break;
            case 11:
                res_message = R.string.txt_error_model_not_found;
                break;
            case 12:
                res_message = R.string.error_api_key_secret;
                break;

            case 15:
                res_message = R.string.txt_error_action_fail;
                break;
            case 16:
                res_message = R.string.txt_error_action_over;
                break;

            case 21:
                res_message = R.string.invalid_arguments;
                break;
            case 19:
                res_message = R.string.txt_error_face_cover_detecting;
                break;
            case 14://服务器错误
                res_message = R.string.error_server;
                break;
            case 20://链接服务器超时
                res_message = R.string.txt_error_server_timeout;
                break;

        }

        if (res_message > -1) {
            ToastUtil.show(getString(res_message));
        } else {
            ToastUtil.show("认证失败");
        }
    }

    /**
     * 本地图片转base64
     *
     * @param file 图片文件
     * @return 读取失败时返回null
     */
    public String getImageBase64Content(File file) {
        // sizeCompress rewrites the file before it is read, so file.length() below is the
        // compressed size.
        sizeCompress(file);//图片先压缩后转换成Base64，保证图片的大小不要超过1M。
        InputStream inputStream;
        try {
            inputStream = new FileInputStream(file);
        } catch (Exception e) {
            System.err.println("getImageBase64Content");
            e.printStackTrace();
            return null;
        }
        String result;
        try {
            // The buffer is sized to the whole file. read may return fewer bytes than asked, so
            // the loop keeps going until offset reaches the length or read returns -1. For
            // example, a 300,000-byte file may arrive in several chunks until offset is 300,000.
            byte[] data = new byte[(int) file.length()];
            int offset = 0;// 当前读取的位置
            int readLength = 0;// 每次读取的字节数
            while (offset < data.length
                    && (readLength = inputStream.read(data, offset, data.length - offset)) >= 0) {
                offset += readLength;
            }
            result = Base64.encode(data);
        } catch (Exception e) {
            // The stream is closed on a read or encode failure too. Returning null makes auth
            // treat this image as missing.
            try {
                inputStream.close();
            } catch (Exception ignored) {
            }
            System.err.println("getImageBase64Content");
            e.printStackTrace();
            return null;
        }
        try {
            inputStream.close();
            return result;
        } catch (Exception e) {
            System.err.println("getImageBase64Content");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 将图片长宽不断减半，直到位图不超过1M，再写回文件
     *
     * @param imgFile
     */
    private void decodeBitmap(File imgFile) {


        // This measures decoded pixel memory, not file size. A 4000×3000 ARGB_8888 bitmap is
        // 48,000,000 bytes, and halving gives 12,000,000, then 3,000,000, then 750,000 at 500×375,
        // where the loop stops.
        Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getPath());
        Matrix m;
        while (bitmap.getByteCount() > 1048576) {// 1M = 1024 * 1024
            m = new Matrix();
            m.setScale(0.5f, 0.5f);//长宽压缩为原来的50%
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m,
                    true);
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream(); // 字节数组输出流
        // The result is re-encoded at JPEG quality 100 and written over the source file.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 把位图输出到指定的位置,

        FileOutputStream fos;

        try {
            fos = new FileOutputStream(imgFile);
            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Android直接压缩File文件
     *
     * @param image
     */
    private void compressBitmap(File image) {
        // A missing file is left alone. Otherwise quality steps 50, 45, … 5, and the loop stops
        // once the file is at most 1,048,576 bytes or quality reaches 0.
        if (!image.exists()) {
            return;
        }
        //得到图片的位图
        Bitmap bitmap = BitmapFactory.decodeFile(image.getPath());
        ByteArrayOutputStream baos = new ByteArrayOutputStream(); // 字节数组输出流
        int quality = 50;
        //第一个参数为需要压缩的格式，第二个参数为压缩的质量
        while (image.length() > 1048576 && quality > 0) {// 1M = 1024 * 1024
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);// 把位图输出到指定的位置,
            quality -= 5;
            FileOutputStream fos;
            try {
                fos = new FileOutputStream(image);
                fos.write(baos.toByteArray());
                fos.flush();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 按比例缩小图片并写回文件，直到文件不超过1M
     *
     * @param file 图片文件
     */
    public static void sizeCompress(File file) {
        // The bitmap is decoded once before the loop, so each pass scales the original rather than
        // the previous output. A file already at most 1 MiB never enters the loop and is
        // untouched.
        int scale = 8;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        System.out.println("file.length() = " + file.length());
        while (file.length() > 1048576) {
            // The scale grows 8, 16, 24, … For a 4000×3000 image this gives 500×375 first, then
            // 250×187, since integer division truncates 3000/16.
            Bitmap scaled = Bitmap.createBitmap(bitmap.getWidth() / scale, bitmap.getHeight() / scale, Bitmap.Config.ARGB_8888);
            //（int left, int top, int right, int bottom）
            new Canvas(scaled).drawBitmap(bitmap, null, new Rect(0, 0, bitmap.getWidth() / scale, bitmap.getHeight() / scale), null);
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    scaled.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                    fos.write(baos.toByteArray());
                    fos.flush();

                    System.out.println("baos.toByteArray().length = " + baos.toByteArray().length);
                } finally {
                    // The finally block closes the file even when compress or write throws, and
                    // the loop then tries the next, smaller scale.
                    fos.close();
                }
                baos.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
            scale = scale + 8;
        }

    }

    /**
     * 质量压缩
     *
     * @param image
     * @return
     */
    public static File compressByQuality(File image) {
        //得到图片的位图
        Bitmap bitmap = BitmapFactory.decodeFile(image.getPath());
        // Quality starts at 50 and drops by 10. Because length/1024 uses integer division, the
        // loop continues while length is at least 1025×1024 = 1,049,600 bytes.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(); // 字节数组输出流
        int quality = 50;
        //第一个参数为需要压缩的格式，第二个参数为压缩的质量
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        long length = baos.toByteArray().length;
        System.out.println("length = " + length);

        while (length / 1024 > 1024) {// 1M = 1024 * 1024
            // reset discards the previous attempt so that length measures only the new encoding.
            baos.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);// 把位图输出到指定的位置,
            length = baos.toByteArray().length;
            System.out.println("length = " + length);
        }
        System.out.println("length = " + length);
        File file = image;
        try {
            // The output goes to a new file in the external storage root, named by
            // System.nanoTime(). The input image file is not rewritten.
            file = new File(Environment.getExternalStorageDirectory(), System.nanoTime() + "");
            FileOutputStream fos = new FileOutputStream(file);

            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }
}
