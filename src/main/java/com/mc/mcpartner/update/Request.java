/*
 * Runs one HTTP request on an AsyncTask and also manages its UI: a progress dialog, cached data,
 * refresh state and an inline error view. onPreExecute may deliver cached text at once and then
 * makes the network request silent; otherwise it shows a progress dialog whose dismissal cancels
 * the task. doInBackground runs a blocking OkHttp call and folds every outcome into a Response.
 * onPostExecute stops progress and refresh, then on success restores the content view, updates the
 * cache and notifies the listener. Otherwise setResponse shows the error, and its retry button
 * starts a new Request from the same Builder.
 */
package com.mc.mcpartner.update;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mc.mcpartner.R;
import com.mc.mcpartner.util.AppUtil;
import com.mc.mcpartner.util.CacheUtil;
import com.mc.mcpartner.view.MyDialog;
import com.mc.mcpartner.view.MyProgress;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

/**
 * Codes carried in Response: 200 success, 0 no data from setNoData, 1 no network, 401 token
 * expired, 408 any IOException, 111 cancelled by dismissing the dialog, 500 other failures.
 */
public class Request extends AsyncTask<Void, Void, Response> {

    /**
     * 服务器返回的成功状态码。
     */
    private static final int SERVER_SUCCESS = 200;
    /** 服务器返回无数据 */
    private static final int SERVER_NO_DATA = 0;
    /**
     * 系统繁忙，请稍后再试！
     */
    private static final int SERVER_ERROR = 500;
    /**
     * 连接超时
     */
    private static final int SERVER_TIME_OUT = 408;
    /**
     * token已失效
     */
    private static final int TOKEN_INVALID = 401;
    private static final int SERVER_UNAVAILABLE = 503;
    /** 本地没有网络连接 */
    private static final int NOT_NETWORK = 1;
    /** 请求被取消 */
    private static final int REQUEST_CANCEL = 111;

    private String content;

    /**
     * Held weakly so a running task does not keep the screen's Context alive; it is read for the
     * token, the dialogs and inflating the result view.
     */
    private WeakReference<Context> context;
    private OkHttpClient okHttpClient;
    private OnSuccessListener onSuccessListener;
    private MyProgress myProgress;

    private String url;
    private boolean isPost;
    private Map<String, String> headerMap;
    private Map<String, String> paramsMap;

    /** 是否隐藏Progress */
    private boolean isNoProgress;
    /** 是否不弹出对话框提示信息 */
    private boolean isNoTipDialog;

    /**
     * View that a failed result replaces in the layout; while it is swapped out, its tag holds the
     * inflated result view, so the tag is reserved for this.
     */
    private View contentView;
    private String cacheId;

    /**
     * Kept so the retry button can build a new Request with the same settings.
     */
    private Builder builder;

    /**
     * The header and param maps are shared with the builder and with every other Request it
     * starts.
     */
    private Request(Builder builder) {

        this.builder = builder;
        this.okHttpClient = builder.okHttpClient;
        this.context = new WeakReference<>(builder.context);
        this.url = builder.url;
        this.isPost = builder.isPost;
        this.headerMap = builder.headerMap;
        this.paramsMap = builder.paramsMap;
        this.isNoProgress = builder.isNoProgress;
        this.isNoTipDialog = builder.isNoTipDialog;
        this.contentView = builder.contentView;
        this.cacheId = builder.cacheId;
        this.onSuccessListener = builder.onSuccessListener;
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();

        if (cacheId != null) {
            // 有缓存时先回调缓存数据，之后静默请求
            String data = (String) CacheUtil.getData(cacheId);
            if (data != null) {
                // The silent refresh shows no progress and no dialog, and with contentView cleared
                // it shows no inline error and skips finishRefresh, so a failure leaves the cached
                // data in place. A success still updates the cache and calls the listener a second
                // time.
                isNoProgress = true;
                isNoTipDialog = true;
                contentView = null;
                content = data;
                onSuccessListener.onSuccess(this);
            }
        }
        if (isNoProgress) {
            return;
        }
        myProgress = new MyProgress(context.get());
        myProgress.showProgress("请稍后...");
        // 加载框消失事件触发
        myProgress.setOnDialogDismissListener(new MyProgress.OnDialogDismissListener() {
            @Override
            public void onDialogDismiss() {
                // Dismissing the dialog interrupts a running task, so AsyncTask calls onCancelled
                // instead of onPostExecute; the cancelled message is shown through setResponse
                // whatever the status.
                if (getStatus() == Status.RUNNING) {
                    cancel(true);
                }
                Response response = new Response();
                response.setCode(REQUEST_CANCEL);
                response.setContent("已取消");
                setResponse(response);
            }
        });
    }

    @Override
    protected Response doInBackground(Void... voids) {

        // Without a network no call is made; the message is then shown like other errors.
        if (AppUtil.isNotNetwork()) {
            Response response = new Response();
            response.setCode(NOT_NETWORK);
            response.setContent("网络连接失败！");
            return response;
        }

        okhttp3.Request.Builder builder_ = new okhttp3.Request.Builder();

        // The token comes from the private mchb preferences, defaulting to empty, and goes in
        // before the custom headers; OkHttp's addHeader appends rather than replaces.
        String token = context.get().getSharedPreferences("mchb", Context.MODE_PRIVATE).getString("token","");
        builder_.addHeader("authorization", token);


        // 添加请求头
        Set<Map.Entry<String, String>> header_set = headerMap.entrySet();
        for (Map.Entry<String, String> stringStringEntry : header_set) {
            builder_.addHeader(stringStringEntry.getKey(), stringStringEntry.getValue());
        }

        if (!isPost) {

            Set<Map.Entry<String, String>> set = paramsMap.entrySet();

            // GET params are appended as query parameters to the URL's existing query, in HashMap
            // iteration order.
            HttpUrl httpUrl = HttpUrl.parse(url);
            HttpUrl.Builder httpUrlBuilder = httpUrl.newBuilder();

            for (Map.Entry<String, String> stringStringEntry : set) {
                httpUrlBuilder.addQueryParameter(stringStringEntry.getKey(), stringStringEntry.getValue());
            }
            builder_.url(httpUrlBuilder.build());

        } else {

            Set<Map.Entry<String, String>> set = paramsMap.entrySet();

            FormBody.Builder formBodyBuilder = new FormBody.Builder();

            for (Map.Entry<String, String> stringStringEntry : set) {
                formBodyBuilder.add(stringStringEntry.getKey(), stringStringEntry.getValue());
            }

            RequestBody requestBody = formBodyBuilder.build();
            builder_.post(requestBody);
        }

        okhttp3.Request request = builder_.build();

        Response response = new Response();
        // 请求结果
        okhttp3.Response result;
        try {
            result = okHttpClient.newCall(request).execute();
            if (result.isSuccessful()) {
                response.setCode(SERVER_SUCCESS);
                response.setContent(result.body().string());
            } else {
                // Closing the response does not affect code(). 401 keeps its code, and others such
                // as 404 become 500 with the busy message.
                result.close();
                if (result.code() == TOKEN_INVALID) {
                    response.setCode(TOKEN_INVALID);
                    response.setContent("token已失效");
                } else {
                    response.setCode(SERVER_ERROR);
                    response.setContent("系统繁忙，请稍后再试！");
                }
            }
        } catch (IOException e) {
            // Any IOException, including a failed body read, is reported as a timeout.
            response.setCode(SERVER_TIME_OUT);
            response.setContent("连接超时");
        }
        return response;
    }

    @Override
    protected void onPostExecute(Response response) {

        super.onPostExecute(response);

        // myProgress was created only when isNoProgress was false at the end of onPreExecute, and
        // the flag is not changed after that.
        if (!isNoProgress) {
            myProgress.dismissProgress();
        }

        // 结束刷新状态
        finishRefresh();

        // The text is stored first so that getContent() returns it inside the listener.
        if (SERVER_SUCCESS == response.getCode()) {
            content = response.getContent();

            // 恢复ContentView
            recoverContentView();

            // 覆盖或缓存数据
            if (cacheId != null) {
                // The cache is written only after a successful response, replacing any earlier
                // entry.
                CacheUtil.setData(cacheId, content);
            }

            onSuccessListener.onSuccess(this);

        } else {
            setResponse(response);
        }
    }

    /**
     * 没有数据时使用
     */
    public void setNoData(){
        // For a listener that finds no usable data. Code 0 makes setResponse show the no-data
        // image without a retry button, or a dialog when there is no contentView.
        Response response = new Response();
        response.setCode(SERVER_NO_DATA);
        response.setContent("暂时没有相关数据");
        setResponse(response);
    }

    /**
     * Returns the cached text during the early callback and the fresh text after a successful
     * request.
     */
    public String getContent() {
        return content;
    }

    /**
     * 恢复被替换到contentView
     */
    private void recoverContentView() {
        // Does nothing until setResponse has swapped the view out. It then gives the result view's
        // slot and layout params back to contentView and clears the tag, so a later failure
        // inflates a new result view.
        if (contentView == null) return;
        if (contentView.getTag() != null) {
            View result = (View) contentView.getTag();
            ViewGroup parent = (ViewGroup) result.getParent();
            ViewGroup.LayoutParams layoutParams = result.getLayoutParams();
            int index = parent.indexOfChild(result);
            parent.removeView(result);
            parent.addView(contentView, index, layoutParams);
            contentView.setTag(null);
        }
    }

    /**
     * 结束刷新和加载更多
     */
    private void finishRefresh(){
        if(contentView==null) return;
        // Looks for the refresh layout in one of three places: contentView itself, its grandparent
        // while it is attached, or the result view's grandparent while it is swapped out. Nothing
        // happens if none of them is a SmartRefreshLayout.
        if(contentView instanceof SmartRefreshLayout){
            ((SmartRefreshLayout)contentView).finishRefresh();
            ((SmartRefreshLayout)contentView).finishLoadMore();
        } else if (contentView.getParent()!=null){
            if(contentView.getParent().getParent()==null) return;
            if(contentView.getParent().getParent() instanceof SmartRefreshLayout){
                ((SmartRefreshLayout)contentView.getParent().getParent()).finishRefresh();
                ((SmartRefreshLayout)contentView.getParent().getParent()).finishLoadMore();
            }
        } else if (contentView.getTag()!=null){
            View result = (View) contentView.getTag();
            if(result.getParent()==null||result.getParent().getParent()==null) return;
            if(result.getParent().getParent() instanceof SmartRefreshLayout){
                ((SmartRefreshLayout)result.getParent().getParent()).finishRefresh();
                ((SmartRefreshLayout)result.getParent().getParent()).finishLoadMore();
            }
        }
    }

    // 根据返回结果设置显示信息
    private void setResponse(Response response) {

        // 如果contentView为空，则以对话框提示信息
        if (contentView == null) {
            // Without a content view, errors appear as a dialog unless noTipDialog() was set or
            // the cache path turned dialogs off.
            if (isNoTipDialog) {
                return;
            }
            MyDialog.Builder builder = new MyDialog.Builder(context.get());
            builder.setMessage(response.getContent());
            builder.setPositiveButton("确定", null);
            builder.create().show();
            return;
        }
        View result;
        // A view that is already swapped out has its result view in the tag, which is reused, so
        // repeated failures do not stack result views.
        if (contentView.getTag() != null) {
            result = (View) contentView.getTag();
        } else {
            // 记录view在布局中的位置信息
            ViewGroup parent = (ViewGroup) contentView.getParent();
            // contentView must have a ViewGroup parent on its first failure.
            ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
            int index = parent.indexOfChild(contentView);

            // 添加view到界面
            result = LayoutInflater.from(context.get()).inflate(R.layout.resp_result, null);

            parent.removeView(contentView);
            parent.addView(result, index, layoutParams);

            // 暂存contentView
            contentView.setTag(result);
        }
        ImageView imageView = result.findViewById(R.id.noData_img);
        TextView text = result.findViewById(R.id.resp_text);
        TextView retryTV = result.findViewById(R.id.retry_text);
        result.setVisibility(View.VISIBLE);
        // 设置图片、文字
        if (response.getCode() == SERVER_NO_DATA) {
            imageView.setVisibility(View.VISIBLE);
            retryTV.setVisibility(View.GONE);
            text.setText("暂时没有相关数据");
        } else {
            imageView.setVisibility(View.GONE);
            retryTV.setVisibility(View.VISIBLE);
            text.setText(response.getContent());
        }
        // 设置点击事件重新请求数据
        retryTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 再次请求
                new Request(builder).execute();

                // The new Request uses the same Builder, so URL, params, cacheId and listener
                // repeat. INVISIBLE keeps the space while it runs; a later failure shows the view
                // again, and a success swaps contentView back.
                result.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Collects settings for one request; it defaults to GET with progress shown and errors in a
     * dialog.
     */
    public static class Builder {

        private Context context;
        private OkHttpClient okHttpClient;
        private String url;
        private boolean isPost;
        private Map<String, String> headerMap = new HashMap<>();
        private Map<String, String> paramsMap = new HashMap<>();
        private boolean isNoProgress;
        private boolean isNoTipDialog;
        private View contentView;

        private String cacheId;
        private OnSuccessListener onSuccessListener;

        public Builder(OkHttpClient okHttpClient, Context context) {

            this.okHttpClient = okHttpClient;
            this.context = context;
        }

        public Builder url(String url) {

            if (url == null) {
                throw new NullPointerException("请求url不能为空！");
            }

            // Accepts any string starting with http, which includes https; null and other strings
            // throw.
            if (url.startsWith("http") || url.startsWith("https")) {
                this.url = url;
            } else {
                throw new IllegalArgumentException("请求url不合法！");
            }

            return this;
        }

        public Builder post() {

            this.isPost = true;
            return this;
        }

        public Builder addHeader(String key, String value) {
            this.headerMap.put(key, value);
            return this;
        }

        public Builder addParams(String key, String value) {
            this.paramsMap.put(key, value);
            return this;
        }

        public Builder isNoProgress(boolean isNoProgress) {
            this.isNoProgress = isNoProgress;
            return this;
        }

        // 出现错误信息时不弹出dialog
        public Builder noTipDialog() {
            this.isNoTipDialog = true;
            return this;
        }

        /**
         * The view must sit in a ViewGroup when an error first occurs; there it is replaced by the
         * result view until a success.
         */
        public Builder contentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        /**
         * With an id, cached text is delivered first and the request runs silently, ignoring the
         * progress, dialog and contentView settings.
         */
        public Builder cacheId(String cacheId) {
            this.cacheId = cacheId;
            return this;
        }

        /**
         * Each call executes a new Request, since an AsyncTask runs only once; call it on the main
         * thread.
         */
        public void start(OnSuccessListener onSuccessListener) {
            this.onSuccessListener = onSuccessListener;
            new Request(this).execute();
        }

    }
}
