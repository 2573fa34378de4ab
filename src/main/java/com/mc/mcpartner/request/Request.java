/*
 * Runs one HTTP call on an AsyncTask each time start() is called, using settings from the chained
 * setters, and reports the outcome to the OnSuccessListener or to the UI. Before the call it may
 * show a progress dialog; in the background it builds an OkHttp client, attaches the stored token
 * and custom headers, and turns the outcome into a string code. Back on the main thread it
 * dismisses progress and ends any SmartRefreshLayout refresh. On "200" it restores the original
 * view and calls the listener; on "401" it asks the user to log in again; other codes go to
 * setRespResult. replacedView's tag holds the inflated result layout while that layout occupies
 * replacedView's slot, and start, setRespResult, finishRefresh and onPostExecute all read it.
 */
package com.mc.mcpartner.request;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mc.mcpartner.R;
import com.mc.mcpartner.application.App;
import com.mc.mcpartner.bean.RespResult;
import com.mc.mcpartner.util.AppUtil;
import com.mc.mcpartner.view.MyDialog;
import com.mc.mcpartner.view.MyProgress;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络请求
 */
public class Request {

    /**
     * Holds the current task; the progress dialog's dismiss listener cancels it and clears it.
     */
    private MyTask myTask;
    private String url;           //请求地址
    private RequestBody body;     //请求体
    /**
     * Created on the first header() call; a repeated name overwrites the earlier value.
     */
    private Map<String, String> headerMap;
    private View replacedView;    //替换的页面
    /**
     * Held weakly so a pending request does not keep the screen's context alive; onPostExecute
     * drops the result once it has been cleared.
     */
    private WeakReference<Context> contextWR;
    private String progress;
    private boolean isHaveCache;  //是否开启有缓存请求状态（不提示进度框和错误提示框）
    private boolean isNoProgress; //是否不提示进度框
    private boolean isNoTipDialog;//replacedView为null时不显示错误提示框
    private boolean isCheckStatus;//是否只校验接口的状态，不读取返回内容
    /**
     * Used in seconds for the connect, read and write timeouts alike.
     */
    private int time = 10;        //设置超时时间
    private MyProgress myProgress;//进度框
    private OnSuccessListener onSuccessListener;

    /**
     * The inflated result layout, which stands in the layout where replacedView was while a
     * failure is shown.
     */
    private View responseView;
    /**
     * Set only in onPostExecute, so getResult works only after a call has completed, typically
     * inside onSuccess.
     */
    private RespResult respResult;
    /**
     * Lets the anonymous listeners and the inner task pass this instance on.
     */
    private Request request;

    public Request(Context context) {
        contextWR = new WeakReference<>(context);
        request = this;
    }

    public Request url(String url) {
        this.url = url;
        return this;
    }

    public Request post(RequestBody body) {
        this.body = body;
        return this;
    }

    /**
     * These headers are applied after authorization in doInBackground, so an "authorization" entry
     * here replaces the stored token.
     */
    public Request header(String name, String value) {
        if (headerMap == null) {
            headerMap = new HashMap<>();
        }
        headerMap.put(name, value);
        return this;
    }

    public Request replacedView(View view) {
        replacedView = view;
        return this;
    }

    public Request progress(String progress) {
        this.progress = progress;
        return this;
    }

    public Request isNoProgress(boolean value) {
        isNoProgress = value;
        return this;
    }

    /**
     * start() turns on isNoProgress and isNoTipDialog when this is set, and onPostExecute then
     * clears replacedView on failure, so failures stay silent and the screen keeps what it already
     * shows.
     */
    public Request haveCache(boolean value) {
        isHaveCache = value;
        return this;
    }


    //不显示错误提示框
    public Request isNoTipDialog(boolean value) {
        isNoTipDialog = value;
        return this;
    }

    //只校验接口返回的状态，不读取返回内容
    public Request checkStatus() {
        isCheckStatus = true;
        return this;
    }

    /**
     * Replaces the 10-second default for all three timeouts; OkHttp treats 0 as no timeout.
     */
    public Request setTime(int second) {
        time = second;
        return this;
    }

    public String getUrl() {
        return this.url;
    }


    /**
     * Can run again on the same instance, as the retry link does; each run needs a new MyTask
     * because an AsyncTask executes only once.
     */
    public void start(OnSuccessListener onSuccessListener) {
        this.onSuccessListener = onSuccessListener;
        // Fails before any UI change when url was never set.
        if (url == null) {
            throw new NullPointerException("请求url不能为空！");
        }
        // Hides the result layout from an earlier failure while the new call loads; it is swapped
        // back out only on success.
        if (replacedView != null) {
            if (replacedView.getTag() != null) {
                responseView = (View) replacedView.getTag();
                responseView.setVisibility(View.INVISIBLE);
            }
        }
        // The setters set the fields for good, so later runs keep progress and dialogs off even if
        // haveCache is turned off.
        if (isHaveCache) {
            isNoProgress(true);
            isNoTipDialog(true);
        }
        myTask = new MyTask();
        myTask.execute();
    }

    /**
     * Yields an empty string when the context is gone or no token is stored; that empty value is
     * still sent as the authorization header.
     */
    private String getToken() {
        Context context = contextWR.get();
        if (context == null) {
            return "";
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("mchb", Context.MODE_PRIVATE);
        return sharedPreferences.getString("token", "");
    }

    /**
     * Not cancelable, so the only way out is the button, which hands control to App's login.
     */
    private void exitLogin() {
        MyDialog.Builder builder = new MyDialog.Builder(contextWR.get());
        builder.setMessage("登录已失效，请重新登录！");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                App.getInstance().login();
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * Shows the "no data" state (code "000") without making a call: in the result layout with its
     * image and no retry link, or as a dialog when no view is set.
     */
    public void setNoData() {
        RespResult respResult = new RespResult();
        respResult.setCode("000");
        setRespResult(respResult);
    }

    /**
     * Also sets the view to replace, which stays set for later start() calls on this instance.
     */
    public void setNoData(View replacedView) {
        this.replacedView = replacedView;
        RespResult respResult = new RespResult();
        respResult.setCode("000");
        setRespResult(respResult);
    }

    public String getResult() {
        return respResult.getContent();
    }

    /**
     * Stops refresh and load-more on the nearest SmartRefreshLayout: replacedView itself, or its
     * grandparent while attached. When the result layout has taken its place and it is detached,
     * the result layout's grandparent is used instead. For example, a list inside a wrapper inside
     * a SmartRefreshLayout reaches the layout through parent then parent again.
     */
    private void finishRefresh() {
        if (replacedView != null) {
            if (replacedView instanceof SmartRefreshLayout) {
                ((SmartRefreshLayout) replacedView).finishRefresh();
                ((SmartRefreshLayout) replacedView).finishLoadMore();
            } else {
                if (replacedView.getParent() != null) {
                    if (replacedView.getParent().getParent() != null && replacedView.getParent().getParent() instanceof SmartRefreshLayout) {
                        ((SmartRefreshLayout) replacedView.getParent().getParent()).finishRefresh();
                        ((SmartRefreshLayout) replacedView.getParent().getParent()).finishLoadMore();
                    }
                } else {
                    if (replacedView.getTag() != null) {
                        View view = (View) replacedView.getTag();
                        if (view.getParent() != null && view.getParent().getParent() != null && view.getParent().getParent() instanceof SmartRefreshLayout) {
                            ((SmartRefreshLayout) view.getParent().getParent()).finishRefresh();
                            ((SmartRefreshLayout) view.getParent().getParent()).finishLoadMore();
                        }
                    }
                }
            }
        }
    }


    private void setRespResult(RespResult respResult) {
        String code = respResult.getCode();
        String resp = respResult.getContent();
        String error;
        // Any code without its own case, such as "401" or "200", falls to the unknown-error text.
        switch (code) {
            case "001":
                error = "网络连接失败！";
                break;
            case "111":
                error = "已取消！";
                break;
            case "500":
                error = "系统繁忙，请稍后再试！";
                break;
            case "408":
                error = "请求超时！";
                break;
            case "503":
                error = "服务器不可用！";
                break;
            case "000":
                error = "暂时没有相关数据！";
                break;
            default:
                error = "未知错误！";
                break;
        }

        // Without a view to replace, the message goes to a dialog unless isNoTipDialog suppresses
        // it.
        if (replacedView == null) {
            if (isNoTipDialog) {
                return;
            }
            MyDialog.Builder builder = new MyDialog.Builder(contextWR.get());
            builder.setMessage(error);
            builder.setPositiveButton("确定", null);
            builder.create().show();
        } else {
            // On the first failure, replacedView must have a ViewGroup parent: the result layout
            // is inserted at the same index with the same layout params, so if replacedView was
            // child 2 the result layout becomes child 2. The tag records the swap so later
            // failures reuse the same layout instead of inflating again.
            if (replacedView.getTag() == null) {
                //新增布局
                ViewGroup parent = (ViewGroup) replacedView.getParent();
                ViewGroup.LayoutParams lp = replacedView.getLayoutParams();
                int index = parent.indexOfChild(replacedView);
                responseView = LayoutInflater.from(contextWR.get()).inflate(R.layout.resp_result, null);
                parent.removeView(replacedView);
                parent.addView(responseView, index, lp);
                replacedView.setTag(responseView);
            } else {
                responseView = (View) replacedView.getTag();
            }
            ImageView noDataImg = responseView.findViewById(R.id.noData_img);
            TextView respText = responseView.findViewById(R.id.resp_text);
            TextView retryText = responseView.findViewById(R.id.retry_text);
            responseView.setVisibility(View.VISIBLE);
            // "000" means empty data, so it shows the image and no retry link; every other code
            // shows retry instead.
            if ("000".equals(code)) {
                noDataImg.setVisibility(View.VISIBLE);
                retryText.setVisibility(View.GONE);
            } else {
                noDataImg.setVisibility(View.GONE);
                retryText.setVisibility(View.VISIBLE);
            }
            respText.setText(error);
            // Retry reruns the call with the same listener; the result layout stays in place,
            // hidden, until the new outcome arrives.
            retryText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    request.start(onSuccessListener);
                    responseView.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    private class MyTask extends AsyncTask<Void, Integer, RespResult> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (isNoProgress) {
                return;
            }
            if (myProgress == null) {
                myProgress = new MyProgress(contextWR.get());
            }
            if (progress == null) {
                myProgress.showProgress("请稍后...");
            } else {
                myProgress.showProgress(progress);
            }
            // A cancelled AsyncTask skips onPostExecute, so this listener is where cancellation
            // reports "111"; in cache mode nothing is shown.
            myProgress.setOnDialogDismissListener(new MyProgress.OnDialogDismissListener() {
                @Override
                public void onDialogDismiss() {
                    if (myTask != null && myTask.getStatus() == Status.RUNNING) {
                        myTask.cancel(true);//取消AsyncTask运行
                        myTask = null;
                    }
                    if (isHaveCache) return;
                    RespResult respResult = new RespResult();
                    respResult.setCode("111");
                    setRespResult(respResult);
                }
            });
        }

        @Override
        protected RespResult doInBackground(Void... voids) {
            // Each run builds its own client with this instance's timeouts, unlike the shared
            // client in RequestUtil.
            RespResult respResult = new RespResult();
            // Without a network the call is skipped and "001" is returned.
            if (AppUtil.isNotNetwork()) {
                respResult.setCode("001");
                return respResult;
            }
            OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
            okHttpClientBuilder.addInterceptor(new TokenInterceptor());
            okHttpClientBuilder.readTimeout(time, TimeUnit.SECONDS);
            okHttpClientBuilder.writeTimeout(time, TimeUnit.SECONDS);
            okHttpClientBuilder.connectTimeout(time, TimeUnit.SECONDS);
            OkHttpClient okHttpClient = okHttpClientBuilder.build();
            okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
            requestBuilder.url(url);
            // With no body, OkHttp sends a GET.
            if (body != null) {
                requestBuilder.post(body);
            }
            String token = getToken();
            requestBuilder.header("authorization", token);
            if (headerMap != null) {
                //追加自定义请求头，保留authorization
                Headers headers = Headers.of(headerMap);
                for (String name : headers.names()) {
                    requestBuilder.header(name, headers.get(name));
                }
            }
            okhttp3.Request request = requestBuilder.build();
            try {
                Response response = okHttpClient.newCall(request).execute();
                String result = "";
                // Only three outcomes come from a completed response: 2xx gives "200", 401 gives
                // "401", and any other status, such as 404, gives "500".
                if (response.isSuccessful()) {
                    respResult.setCode("200");
                } else {
                    if (response.code() == 401) {
                        respResult.setCode("401");
                    } else {
                        respResult.setCode("500");
                    }
                }
                // The body is read even for error statuses; in status-only mode the response is
                // closed unread so its connection is released.
                if (!isCheckStatus) {
                    result = response.body().string();
                    respResult.setContent(result);
                } else {
                    response.close();
                }
            } catch (IOException e) {
                respResult.setCode("408");
            }
            return respResult;
        }


        @Override
        protected void onPostExecute(RespResult respResult) {
            super.onPostExecute(respResult);
            // Once the context is gone the result is dropped and no UI or listener runs.
            if (contextWR.get() == null) return;
            request.respResult = respResult;
            if (myProgress != null) {
                myProgress.dismissProgress();
            }
            finishRefresh();
            if (!"200".equals(respResult.getCode())) {
                // An expired login goes straight to the re-login dialog; setRespResult and the
                // listener are skipped.
                if ("401".equals(respResult.getCode())) {
                    exitLogin();
                    return;
                }
                // Clearing the view sends setRespResult to its dialog branch, which isNoTipDialog
                // (set by start) suppresses; replacedView stays null for later runs.
                if (isHaveCache) {
                    replacedView = null;
                }
                setRespResult(respResult);
            } else {
                //请求成功后，返回原有布局
                if (replacedView != null && replacedView.getTag() != null) {
                    View respView = (View) replacedView.getTag();
                    ViewGroup parent = (ViewGroup) respView.getParent();
                    ViewGroup.LayoutParams lp = respView.getLayoutParams();
                    int index = parent.indexOfChild(respView);
                    parent.removeView(respView);
                    parent.addView(replacedView, index, lp);
                    replacedView.setTag(null);
                }
                // The listener is called only on success and must have been passed to start.
                onSuccessListener.onSuccess(request);
            }
        }
    }

    public interface OnSuccessListener {
        void onSuccess(Request request);
    }

    /**
     * Writes content to an error-<time>.log file under the external storage directory, creating
     * folders as needed; the time is formatted to the second, so two writes in the same second
     * share a name and the later one overwrites. Failures are printed, not thrown.
     */
    private void saveContent(String content) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.getDefault());
        File file = new File(Environment.getExternalStorageDirectory(), "McPartner/error/");
        if (!file.exists()) {
            file.mkdirs();
        }
        String fileName = file + "/" + "error-" + dateFormat.format(new Date()) + ".log";
        File log = new File(fileName);
        FileOutputStream fileOutputStream = null;
        try {
            try {
                fileOutputStream = new FileOutputStream(log);
                fileOutputStream.write(content.getBytes());
            } finally {
                if (fileOutputStream != null)
                    fileOutputStream.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
