/*
 * Checks a server for a newer app version, offers the update in a dialog, downloads the APK to
 * external storage behind a progress dialog and hands it to the system installer. start sends the
 * version request, and onSuccess parses the JSON reply, saves the detail text and compares a
 * number built from the version string with the installed version code. toUpdate either reuses an
 * earlier download whose length matches the saved "apkLength" or offers to run DownloadTask, which
 * saves the content length before writing the file. The fields versionName, downSrc and
 * isForceUpdate are set by onSuccess and read by every later step. When isForceUpdate is set, each
 * dialog is non-cancelable and its only alternative button exits the app.
 */
package com.mc.mcpartner.update;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.Gravity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.application.App;
import com.mc.mcpartner.request.Request;
import com.mc.mcpartner.util.AppUtil;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.view.MyDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

/**
 * The instance passes itself to Request.start, so the reply comes back through onSuccess.
 */
public class Update implements Request.OnSuccessListener {
    private Context context;
    private boolean isNoProgress;
    private boolean isNoTipDialog;
    /**
     * Fallback text only; onSuccess overwrites it with the server's detail lines before toUpdate
     * can show it.
     */
    private String updateDetail = "存在最新的版本程序，确认是否更新？";
    private String versionName;
    private String downSrc;
    private boolean isForceUpdate;
    /**
     * When set on a non-forced update, toUpdate returns without showing any dialog, although the
     * listener has already been told an update exists.
     */
    private boolean isNotToDownload;
    private OnCheckUpdateListener onCheckUpdateListener;
    /**
     * Keeps "updateDetail" and "apkLength" across app runs so that a previously downloaded APK can
     * be recognised and reused.
     */
    private SharedPreferences sp;
    private NotificationManager notificationManager;
    /**
     * Set up by initNotification together with its channel.
     */
    private Notification.Builder notificationBuilder;

    public Update(Context context) {
        this.context = context;
        sp = context.getSharedPreferences("mchb", Context.MODE_PRIVATE);
    }

    /**
     * Setters return this for chaining and must be called before start: the first two are read
     * when the request is built, and isNotToDownload is read later in toUpdate.
     */
    public Update isNoProgress(boolean isNoProgress) {
        this.isNoProgress = isNoProgress;
        return this;
    }

    public Update isNoTipDialog(boolean isNoTipDialog) {
        this.isNoTipDialog = isNoTipDialog;
        return this;
    }

    public Update isNotToDownload(boolean isNotToDownload) {
        this.isNotToDownload = isNotToDownload;
        return this;
    }

    public void start(OnCheckUpdateListener onCheckUpdateListener) {
        // Stored before the request goes out so that onSuccess can report the result.
        this.onCheckUpdateListener = onCheckUpdateListener;
        new Request(context)
                .isNoProgress(isNoProgress)
                .isNoTipDialog(isNoTipDialog)
                .url(Constants.service_1 + "version.do?action=getVersion&appType=android")
                .start(this);
    }

    @Override
    public void onSuccess(Request req) {
        JSONObject jo = JSONObject.parseObject(req.getResult());
        JSONArray detailJa = jo.getJSONArray("detail");
        // A reply without a "detail" array yields an empty updateDetail instead of failing in the
        // loop below.
        if (detailJa == null) {
            detailJa = new JSONArray(0);
        }
        // Joins the entries with newlines and no trailing newline, so ["a","b"] becomes "a\nb".
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < detailJa.size(); i++) {
            builder.append(detailJa.getString(i));
            if (i != detailJa.size() - 1) {
                builder.append("\n");
            }
        }
        updateDetail = builder.toString();
        // commit writes synchronously, so the reuse path in toUpdate reads the text just stored.
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("updateDetail", updateDetail);
        editor.commit();
        versionName = jo.getString("version").trim();
        downSrc = jo.getString("downSrc");
        // Only the exact string "Y" forces the update; any other value or a missing key means
        // optional.
        isForceUpdate = "Y".equals(jo.getString("isForce"));
        try {
            // Takes the characters at indexes 0, 2 and 4, so "1.2.3" becomes 123. A shorter string
            // or a non-digit throws, is caught below, and the check reports no update.
            int version = Integer.parseInt(versionName.substring(0, 1) + versionName.substring(2, 3) + versionName.substring(4, 5));
            // Only a strictly greater number triggers an update; an equal or lower one falls
            // through to report false.
            if (version > AppUtil.getVersionCode()) {
                if (onCheckUpdateListener != null) {
                    onCheckUpdateListener.onCheckUpdate(true);
                }
                toUpdate();
                // Returning here keeps the false callback below from also firing.
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (onCheckUpdateListener != null) {
            onCheckUpdateListener.onCheckUpdate(false);
        }
    }

    private void toUpdate() {
        // Same name and folder that DownloadTask writes to, so a file from an earlier run for this
        // version is found here.
        final File apkFile = new File(Environment.getExternalStorageDirectory(), "/mcpartner/apk/米仓伙伴 v" + versionName + ".apk");
        if (apkFile.exists()) {
            // The saved length matches only when an earlier download finished; a partial file
            // fails this test and is deleted below.
            if (apkFile.length() == sp.getLong("apkLength", 0)) {
                MyDialog.Builder builder = new MyDialog.Builder(context);
                builder.setTitle("版本更新");
                builder.setMessage(sp.getString("updateDetail", "存在最新的版本程序，确认是否更新？"));
                builder.setMessageLayoutGravity(Gravity.START);
                builder.setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // When install permission is missing, checkInstallPermission shows its own
                        // dialog and the install is skipped.
                        if (checkInstallPermission()) {
                            installApk(apkFile);
                        }
                    }
                });
                if (isForceUpdate) {
                    builder.setCancelable(false);
                    builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            App.getInstance().exit();
                        }
                    });
                    builder.create().show();
                } else {
                    if (isNotToDownload) {
                        return;
                    }
                    builder.setNegativeButton("取消", null);
                    builder.create().show();
                }
                return;
            } else {
                // Drops the incomplete file so that the fresh download starts from scratch.
                apkFile.delete();
            }
        }
        MyDialog.Builder builder = new MyDialog.Builder(context);
        builder.setTitle("版本更新");
        builder.setMessage(updateDetail);
        builder.setMessageLayoutGravity(Gravity.START);
        builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A new task is created on every click because an AsyncTask instance can run only
                // once.
                new DownloadTask().execute();
            }
        });
        if (isForceUpdate) {
            builder.setCancelable(false);
            builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    App.getInstance().exit();
                }
            });
            builder.create().show();
        } else {
            if (isNotToDownload) {
                return;
            }
            builder.setNegativeButton("取消", null);
            builder.create().show();
        }
    }

    /**
     * Runs the download off the main thread; progress values come in pairs (bytes read, total
     * bytes) and the result is the written file, or null on failure.
     */
    private class DownloadTask extends AsyncTask<String, Long, File> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Non-cancelable so the user cannot leave the screen mid-download; the horizontal
            // style shows a percentage bar.
            progressDialog = new ProgressDialog(context);
            progressDialog.setTitle("正在下载...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected File doInBackground(String... params) {
            HttpURLConnection urlConnection = null;
            InputStream content = null;
            FileOutputStream fos = null;
            try {
                // Empties the folder before each download so only the newest APK is kept, or
                // creates the folder on first use.
                File apkDir = new File(Environment.getExternalStorageDirectory(), "mcpartner/apk/");
                if (apkDir.exists()) {
                    File[] files = apkDir.listFiles();
                    for (File file : files) {
                        file.delete();
                    }
                } else {
                    apkDir.mkdirs();
                }
                File apkFile = new File(apkDir, "米仓伙伴 v" + versionName + ".apk");
                urlConnection = (HttpURLConnection) new URL(downSrc).openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();
                // HttpURLConnection reports -1 when the server sends no length; that value is
                // saved as is and can then never match a file length, so such a download is never
                // reused.
                long length = urlConnection.getContentLength();
                content = urlConnection.getInputStream();


                // Saved before the body is written, so an interrupted download leaves a file
                // shorter than this value and toUpdate rejects it.
                SharedPreferences.Editor editor = sp.edit();
                editor.putLong("apkLength", length);
                editor.commit();
                fos = new FileOutputStream(apkFile);
                byte[] buffer = new byte[1024];
                int len;
                long current = 0;
                long start = System.currentTimeMillis();
                while ((len = content.read(buffer)) > 0) {
                    current += len;
                    fos.write(buffer, 0, len);
                    long now = System.currentTimeMillis();
                    // Limits progress updates to about one per 100 ms; the last chunk may go
                    // unpublished, which does not matter because the dialog is dismissed on
                    // completion.
                    if (now - start > 100) {
                        publishProgress(current, length);
                        start = now;
                    }
                }
                // Closed here so the file is complete before it is returned; the second close in
                // finally has no effect on an already-closed stream.
                fos.close();
                return apkFile;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (content != null) {
                        content.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            super.onProgressUpdate(values);
            DecimalFormat df = new DecimalFormat("#.##");
            // Converts bytes to megabytes with at most two decimals, so 5,767,168 bytes shows as
            // "5.5M".
            String currentLen = df.format(values[0] / 1024.0 / 1024.0) + "M";
            String totalLen = df.format(values[1] / 1024.0 / 1024.0) + "M";
            progressDialog.setTitle("正在下载... (" + currentLen + "/" + totalLen + ")");
            // Percentage from the two megabyte values; for example 2 MB of 8 MB gives 25.
            progressDialog.setProgress((int) ((values[0] / 1024.0 / 1024.0) / (values[1] / 1024.0 / 1024.0) * 100));
        }

        @Override
        protected void onPostExecute(File s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            // Missing result or file offers a retry that starts a new task, since this one cannot
            // be re-executed.
            if (s == null || !s.exists()) {
                MyDialog.Builder builder = new MyDialog.Builder(context);
                builder.setMessage("下载失败！");
                builder.setPositiveButton("重新下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new DownloadTask().execute();
                    }
                });
                if (isForceUpdate) {
                    builder.setCancelable(false);
                    builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            App.getInstance().exit();
                        }
                    });
                } else {
                    builder.setNegativeButton("取消", null);
                }
                builder.create().show();
                return;
            }
            // Installs straight away after a successful download if permission allows.
            if (checkInstallPermission()) {
                installApk(s);
            }
        }
    }

    private void initNotification() {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new Notification.Builder(context)
                .setContentTitle("正在下载...")
                .setSmallIcon(R.mipmap.icc_launcher)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setPriority(Notification.PRIORITY_LOW)
                .setAutoCancel(false)
                .setContentText("进度：0%")
                .setProgress(100, 0, false);
        // From API 26 a notification must have a channel, so channel "1" is created and attached.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel notificationChannel = new NotificationChannel("1", "消息通知", NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(notificationChannel);
            notificationBuilder.setChannelId("1");
        }
    }

    /**
     * Returns true before Android O or when the app may already request installs; otherwise it
     * shows a settings prompt and returns false so the caller skips installing.
     */
    private boolean checkInstallPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !context.getPackageManager().canRequestPackageInstalls()) {
            MyDialog.Builder builder = new MyDialog.Builder(context);
            builder.setMessage("因8.0以上系统权限问题，请先同意“允许来自此来源的应用”才可安装");
            builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Opens the system page where the user can allow this package to install apps.
                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + context.getPackageName()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    // For an optional update, toUpdate runs again and shows the update dialog
                    // anew, which offers the install prompt while the downloaded file still
                    // matches "apkLength".
                    if (!isForceUpdate) {
                        toUpdate();
                    }
                }
            });
            if (isForceUpdate) {
                builder.setCancelable(false);
                builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        App.getInstance().exit();
                    }
                });
            } else {
                builder.setNegativeButton("取消", null);
            }
            builder.create().show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Launches the package installer by viewing the file with the APK MIME type.
     */
    private void installApk(File file) {
        // 安装apk
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        Uri data;
        // 判断版本是否在7.0以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            data = FileProvider.getUriForFile(context, "com.mc.mcpartner.fileprovider", file);
        } else {
            data = Uri.fromFile(file);
        }
        intent.setDataAndType(data, "application/vnd.android.package-archive");
        // Lets the installer read the content URI it receives.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /**
     * Called with true as soon as a newer version is found, before any dialog, and with false when
     * there is none or the version could not be parsed.
     */
    public interface OnCheckUpdateListener {
        void onCheckUpdate(boolean isUpdate);
    }
}
