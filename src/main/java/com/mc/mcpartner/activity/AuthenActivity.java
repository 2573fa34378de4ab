/*
 * Collects a Chinese name, an ID-card number and three photos (front, back and hand-held), uploads
 * each photo as soon as it is taken or picked, and then submits the text fields together with the
 * image URLs the server returned. Tapping a photo slot sets imageName and launches the camera into
 * a file named after that slot. onActivityResult compresses that file in place and posts it, and
 * UploadRequest stores the returned imgSrc in imgMap under the slot's key and shows a scaled-down
 * preview. submit refuses until all three keys are present, then posts a form; SubmitRequest marks
 * the account as pending in the shared preferences.
 */
package com.mc.mcpartner.activity;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.image.SmartImageView;
import com.mc.mcpartner.R;
import com.mc.mcpartner.request.Request;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.util.FormatUtil;
import com.mc.mcpartner.view.BasePopupWindow;
import com.mc.mcpartner.view.MyDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class AuthenActivity extends BaseActivity{
    private EditText username_edit,authen_edit;
    private SmartImageView front_img,back_img,hand_img;
    private TextView submit_text;
    /**
     * Holds the keys "frontUrl", "backUrl" and "handUrl", each written only by a successful
     * upload; a missing key tells submit that the photo for that slot is still outstanding.
     */
    private Map<String,String> imgMap;
    /**
     * File of the photo being handled: the camera's output target, or the path resolved from a
     * gallery pick.
     */
    private File mFile;
    /**
     * Slot of the current photo, one of "front", "back" or "hand", and also the base name of its
     * file.
     */
    private String imageName;
    private BasePopupWindow popupWindow;
    /**
     * "S" shows a non-cancelable pending dialog that closes the screen, and "J" shows a rejection
     * notice but lets the user resubmit. Any other value, including the default when the key is
     * absent, shows nothing.
     */
    private String isRealName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before super.onCreate, because BaseActivity.onCreate runs
        // initView and initData, which look up views in it.
        setContentView(R.layout.activity_authen);
        super.onCreate(savedInstanceState);
        // Restored after super.onCreate has already run initData; the values matter only when
        // onActivityResult arrives for a camera or gallery launch made before the activity was
        // recreated.
        if(savedInstanceState!=null){
            imageName = savedInstanceState.getString("imageName");
            String filePath = savedInstanceState.getString("mFile");
            if(filePath!=null){
                mFile = new File(filePath);
            }
        }
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate.
        outState.putString("imageName",imageName);
        if(mFile!=null){
            outState.putString("mFile",mFile.getPath());
        }
    }
    @Override
    protected void initView() {
        username_edit = findViewById(R.id.username_edit);
        authen_edit = findViewById(R.id.authen_edit);
        front_img = findViewById(R.id.front_img);
        back_img = findViewById(R.id.back_img);
        hand_img = findViewById(R.id.hand_img);
        submit_text = findViewById(R.id.submit_text);
    }

    @Override
    protected void addListener() {
        front_img.setOnClickListener(this);
        back_img.setOnClickListener(this);
        hand_img.setOnClickListener(this);
        submit_text.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        setTitle("实名认证");
        imgMap = new HashMap<>();

        // sp and merId are filled by BaseActivity.onCreate before it calls initData.
        isRealName = sp.getString("isRealName","");

        if("S".equals(isRealName)){
            MyDialog.Builder builder = new MyDialog.Builder(AuthenActivity.this);
            builder.setTitle("提示");
            builder.setMessage("正在审核中！");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //结束该页面
                    AuthenActivity.this.finish();
                }
            });
            builder.setCancelable(false);
            builder.create().show();
        }else if("J".equals(isRealName)){
            MyDialog.Builder builder = new MyDialog.Builder(context);
            builder.setTitle("提示");
            builder.setMessage("实名审核被拒绝，请重新实名！");
            builder.setPositiveButton("确定", null);
            builder.create().show();
        }

    }
    @Override
    public void onClick(View view) {
        // Also handles the text views inside the chooser popup, since setChoosePopupWindow
        // registers this activity as their click listener.
        switch (view.getId()){
            case R.id.submit_text:
                submit();
                break;
            case R.id.photo_text:
                setCapture();
                popupWindow.dismiss();
                break;
            case R.id.picture_text:
                setPicture();
                popupWindow.dismiss();
                break;
            case R.id.cancel_text:
                popupWindow.dismiss();
                break;
            // imageName is set before setCapture because it names the output file, for example
            // "front.jpg", and picks the slot the upload result is stored in.
            case R.id.front_img:
                imageName = "front";
                setCapture();
                break;
            case R.id.back_img:
                imageName = "back";
                setCapture();
                break;
            case R.id.hand_img:
                imageName = "hand";
                setCapture();
                break;
        }
    }
    /**
     * Checks run in a fixed order: name empty, name not Chinese, ID empty, ID invalid, then the
     * front, back and hand photos. The first failure shows one toast and returns, so nothing is
     * sent until every check passes.
     */
    private void submit(){
        String username = username_edit.getText().toString().trim();
        String authen = authen_edit.getText().toString().trim();

        String frontUrl = imgMap.get("frontUrl");
        String backUrl = imgMap.get("backUrl");
        String handUrl = imgMap.get("handUrl");

        if("".equals(username)){
            toastShort("请输入姓名");
            return;
        }else if(FormatUtil.isNotChinese(username)){
            toastShort("请输入中文姓名");
            return;
        }

        if("".equals(authen)){
            toastShort("请输入身份证号");
            return;
        }else if(FormatUtil.isNotIdCard(authen)){
            toastShort("请正确输入身份证号");
            return;
        }

        // Each URL is absent until its own upload has succeeded, so a photo taken but rejected by
        // the server still blocks submission here.
        if(frontUrl==null) {
            toastShort("请上传身份证正面照");
            return;
        }else if(backUrl==null){
            toastShort("请上传身份证背面照");
            return;
        }else if(handUrl==null){
            toastShort("请上传手持身份证照");
            return;
        }

        // merId comes from the shared preferences read in BaseActivity; the three image fields
        // carry the server-side URLs, not the local files.
        FormBody body = new FormBody.Builder()
                .add("merId",merId)
                .add("name",username)
                .add("idCard",authen)
                .add("faceImg",frontUrl)
                .add("backImg",backUrl)
                .add("personImg",handUrl)
                .build();

        new com.mc.mcpartner.request.Request(context)
                .url(Constants.service_1+"shiming.do?action=shiming")
                .post(body)
                .start(new SubmitRequest());
    }

    //选择图片的PopupWindow
    private void setChoosePopupWindow() {
        //设置contentView
        View contentView = LayoutInflater.from(this).inflate(R.layout.head_layout, null);
        popupWindow = new BasePopupWindow(this, this);
        popupWindow.setAnimationStyle(R.style.UpDownWindowAnimation);
        popupWindow.setContentView(contentView);
        popupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.showAtLocation((View) findViewById(R.id.linearLayout), Gravity.BOTTOM, 0, 0);

        TextView photo_text = contentView.findViewById(R.id.photo_text);
        TextView picture_text = contentView.findViewById(R.id.picture_text);
        TextView cancel_text = contentView.findViewById(R.id.cancel_text);
        photo_text.setOnClickListener(this);
        picture_text.setOnClickListener(this);
        cancel_text.setOnClickListener(this);
    }
    //从相册中获取照片
    private void setPicture(){
        Intent picIntent = new Intent();
        picIntent.setAction(Intent.ACTION_PICK);
        picIntent.setType("image/*");
        startActivityForResult(picIntent,2);
    }

    //从相机中获取照片
    private void setCapture(){
        try{
            Intent intentCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File dir = new File(Environment.getExternalStorageDirectory(),"mcpartner");
            if(!dir.exists()){
                dir.mkdirs();
            }
            mFile = new File(dir,imageName+".jpg");
            if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.N){
                Uri fileUri = FileProvider.getUriForFile(this,"com.mc.mcpartner.fileprovider",mFile);
                intentCapture.putExtra(MediaStore.EXTRA_OUTPUT,fileUri);
            }else{
                intentCapture.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,Uri.fromFile(mFile));
            }
            // Request code 1 sends the result to the camera branch of onActivityResult, which
            // reads the image from mFile rather than from the returned Intent.
            startActivityForResult(intentCapture,1);
        }catch(Exception exception) {
            exception.printStackTrace();
            toastShort("无法打开相机");
        }
    }
    /**
     * For a file URI, the decoded path is looked up in MediaStore; if a matching row exists, its
     * stored DATA path replaces it, and otherwise the decoded path is kept. For a content URI, the
     * DATA column of that URI gives the path. Any other scheme returns null, which
     * onActivityResult reports as an error.
     */
    public File uriToFile(Uri uri) {
        int id = 0;
        String path = null;
        if ("file".equals(uri.getScheme())) {
            path = uri.getEncodedPath();
            if (path != null) {
                path = Uri.decode(path);
                ContentResolver cr = getContentResolver();
                StringBuffer buff = new StringBuffer();
                buff.append("(")
                        .append(MediaStore.Images.ImageColumns.DATA)
                        .append("=")
                        .append("?")
                        .append(")");
                Cursor cur = cr.query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA},
                        buff.toString(),
                        new String[]{path},
                        null);
                // Walks every matching row, so with duplicates the last row's id and path win.
                for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                    id = cur.getInt(cur.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                    path = cur.getString(cur.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                }
                cur.close();
                // The URI built from the id is only printed; the returned File depends on path
                // alone.
                if (id != 0) {
                    Uri uri_temp = Uri.parse("content://media/" + "external/images/media" + "/" + id);
                    System.out.println("temp uri is :" + uri_temp);
                }
            }
            if (path != null) {
                return new File(path);
            }
        } else if ("content".equals(uri.getScheme())) {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                path = cursor.getString(columnIndex);
            }
            cursor.close();
            return new File(path);
        }
        return null;
    }
    /**
     * 用来获取拍照的的图片和照片库的图片
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or gallery launch returns here without a message and leaves imgMap
        // unchanged.
        if (resultCode != RESULT_OK) { //此处的 RESULT_OK 是系统自定义得一个常量
            return;
        }
        // Relies on mFile and imageName having been set before the launch, or restored in onCreate
        // if the activity was recreated meanwhile.
        if(requestCode==1){
            uploadImg();
        }else if(requestCode==2){
            Uri uri = data.getData();
            if(uri==null){
                Toast.makeText(this,"选择图片错误！",Toast.LENGTH_SHORT).show();
                return;
            }
            // mFile is replaced by the gallery file, so the upload and the preview both read the
            // picked image.
            mFile = uriToFile(uri);
            if(mFile == null){
                Toast.makeText(this,"未知异常！",Toast.LENGTH_SHORT).show();
                return;
            }
            uploadImg();
        }
    }
    /**
     * The file is compressed before the body is built, so the bytes uploaded are the re-encoded
     * ones. The listener is created with the current imageName and mFile.
     */
    private void uploadImg(){
        compressBitmap();
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("type","sm")
                .addFormDataPart("img",imageName+".jpg", RequestBody.create(MediaType.parse("image/png"),mFile))
                .build();
        new com.mc.mcpartner.request.Request(context)
                .url(Constants.service_4)
                .post(body)
                .start(new UploadRequest(imageName, mFile));
    }
    /**
     * Re-encodes the image as JPEG at quality 30 and overwrites the same file, keeping its pixel
     * size. If the file is missing it returns quietly, and uploadImg still goes ahead with that
     * path.
     */
    private void compressBitmap(){
        if(!mFile.exists()) return;
        Bitmap bitmap = BitmapFactory.decodeFile(mFile.getPath());
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The encoded bytes are held in memory first, because opening the FileOutputStream below
        // truncates mFile.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 30, baos);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mFile);
            fos.write(baos.toByteArray());
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * 加载成bitmap,并进压缩降低图片占用内存
     */
    private Bitmap decodeBitmap(File file) {
        Bitmap bitMap = BitmapFactory.decodeFile(file.toString());
        int size = bitMap.getByteCount();
        // Each pass halves width and height, which cuts the byte count to about a quarter, until
        // it is at most 512000 bytes. At 4 bytes per pixel, 3000x4000 (48,000,000 bytes) becomes
        // 1500x2000 (12,000,000), then 750x1000 (3,000,000), then 375x500 (750,000), and stops
        // near 187x250 at about 187,000 bytes.
        while (size > 500 * 1024) {//超过500KB时继续缩小
            Matrix matrix = new Matrix();
            matrix.setScale(0.5f, 0.5f); //长和宽放大缩小的比例
            //设置图片的缩放
            bitMap = Bitmap.createBitmap(bitMap,0, 0, bitMap.getWidth(), bitMap.getHeight(), matrix, true);
            size = bitMap.getByteCount(); //不断获得
        }
        return bitMap;
    }
    private class UploadRequest implements Request.OnSuccessListener {
        private final String slot;
        private final File file;
        UploadRequest(String slot, File file) {
            this.slot = slot;
            this.file = file;
        }
        @Override
        public void onSuccess(com.mc.mcpartner.request.Request request) {
            // The slot and file are captured when the upload starts, so a later tap on another
            // slot does not change where this response is stored.
            JSONObject object = JSONObject.parseObject(request.getResult());
            // Any other code is dropped without a message, so the slot stays empty and submit
            // keeps asking for that photo.
            if(object.getIntValue("code")!=200) return;
            JSONArray array = object.getJSONArray("data");

            // The preview is decoded from the file already compressed by uploadImg.
            Bitmap bitmap = decodeBitmap(file);

            if("front".equals(slot)){
                // Only the first entry of the data array is used for the URL.
                imgMap.put("frontUrl",array.getJSONObject(0).getString("imgSrc"));
                front_img.setImageBitmap(bitmap);
            }
            if("back".equals(slot)){
                imgMap.put("backUrl",array.getJSONObject(0).getString("imgSrc"));
                back_img.setImageBitmap(bitmap);
            }
            if("hand".equals(slot)){
                imgMap.put("handUrl",array.getJSONObject(0).getString("imgSrc"));
                hand_img.setImageBitmap(bitmap);
            }
        }
    }
    private class SubmitRequest implements Request.OnSuccessListener{
        @Override
        public void onSuccess(com.mc.mcpartner.request.Request request) {
            JSONObject object = JSONObject.parseObject(request.getResult());
            // Success is detected by the result text containing "成功"; any other text is shown to
            // the user as the dialog message.
            if(object.getString("result").contains("成功")){

                String nickname = username_edit.getText().toString().trim();

                SharedPreferences.Editor editor =sp.edit();
                // "S" is the value initData checks, so reopening this screen shows the pending
                // dialog and closes.
                editor.putString("isRealName","S");
                editor.putString("nickname",nickname);
                editor.apply();

                MyDialog.Builder builder = new MyDialog.Builder(AuthenActivity.this.context);
                builder.setTitle("提示");
                builder.setMessage("提交成功，正在审核中！");
                builder.setCancelable(false);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //结束该页面
                        AuthenActivity.this.finish();
                    }
                });
                builder.create().show();
            }else{
                MyDialog.Builder builder = new MyDialog.Builder(AuthenActivity.this.context);
                builder.setTitle("提示");
                builder.setMessage(object.getString("result"));
                builder.setPositiveButton("确定", null);
                builder.create().show();
            }
        }
    }
}
