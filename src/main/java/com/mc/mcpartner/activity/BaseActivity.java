/*
 * Base for the app's screens. onCreate stores the context, opens the "mchb" preferences and reads
 * merId, registers with EventBus and binds ButterKnife, then calls initPresenter, initView,
 * initData and addListener in that order. Because those hooks look up views, subclasses call
 * setContentView before super.onCreate, and only initData must be implemented. onDestroy undoes
 * the EventBus registration and the binding; the remaining methods are helpers for the title bar,
 * status bar, orientation, toasts and keyboard.
 */
package com.mc.mcpartner.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.mc.mcpartner.R;
import com.mc.mcpartner.util.AppUtil;
import com.mc.mcpartner.util.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    protected final String TAG = this.getClass().getSimpleName();
    /**
     * Set to this in onCreate; the toast helpers use it as their context.
     */
    protected BaseActivity activity;
    private Unbinder unbinder;
    protected Context context;
    private Toast toast;
    public SharedPreferences sp;
    /**
     * Read once in onCreate, so a later change in the preferences is not seen until the activity
     * is created again.
     */
    public String merId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        activity = this;

        sp = getSharedPreferences("mchb",MODE_PRIVATE);
        merId = sp.getString("merId","");

        //注册事件
        EventBus.getDefault().register(this);

        // Binding needs the subclass's layout to be set already, which is why setContentView comes
        // before super.onCreate.
        unbinder = ButterKnife.bind(this);

        // The order matters: views are found before initData uses them, and listeners are attached
        // last.
        initPresenter();
        initView();
        initData();
        addListener();
    }

    /**
     * 全屏窗口
     */
    public void setFullScreen() {
        // requestWindowFeature only works before content is added, so this must be called before
        // setContentView.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * 手机通知栏透明
     *
     * @param onOff 开关
     */
    public void setTransparentStatusBar(boolean onOff) {
        if (onOff) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                // The layout flags let content draw under the now-transparent status bar. Below
                // Lollipop, onOff has no effect.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * 手机通知栏透明
     *
     * @param statusBarView 状态栏view
     * @param onOff         开关
     */
    public void setTransparentStatusBar(boolean onOff, View statusBarView) {
        if (onOff) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            }
        }
        // statusBarView is required even when onOff is false, and it is checked only after the
        // window flags have been applied.
        if (statusBarView == null) {
            throw new NullPointerException("statusBarView不能为空");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup.LayoutParams params = statusBarView.getLayoutParams();
            // Sizes the placeholder view to the status bar's height so the content below it is
            // pushed clear of the bar.
            params.height = AppUtil.getStatusBarHeight();
            statusBarView.setLayoutParams(params);
        }
    }
    /**
     * 横屏界面
     *
     * @param onOff 开关
     */
    public void setHorizontalScreen(boolean onOff) {
        if(onOff){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else {
            //不跟随sensor转动，固定竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }


    /*设置标题*/
    public void setTitle(String title) {
        // The layout must contain ll_back and tv_title; tapping the back area finishes the
        // activity.
        LinearLayout layout = findViewById(R.id.ll_back);

        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(title);

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
    /*设置标题*/
    public void setTitle(String title, String rightTitle) {
        LinearLayout layout = findViewById(R.id.ll_back);
        TextView tv_title = findViewById(R.id.tv_title);
        TextView tv_record = findViewById(R.id.tv_record);
        tv_title.setText(title);
        tv_record.setText(rightTitle);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Taps on the right-hand title go to the subclass's onClick override.
        tv_record.setOnClickListener(this);
    }

    protected void initPresenter() {
    }

    /*初始化控件*/
    protected void initView() {
    }

    /*获取信息*/
    protected abstract void initData();

    /*添加监听事件*/
    protected void addListener() {
    }

    /**
     * Empty by default; subclasses that register views with this listener override it and switch
     * on the view id.
     */
    @Override
    public void onClick(View view) {
    }


    /**
     * 接收到分发到事件
     *
     * @param event 事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessageEvent(MessageEvent event) {

    }


    /**
     * 短暂显示Toast消息
     */
    public void toastShort(String message) {
        // One Toast is reused, so each of toastShort and toastLong sets its own duration before
        // showing it.
        if (toast == null) {
            toast = Toast.makeText(activity, "", Toast.LENGTH_SHORT);
        }
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setText(message);
        toast.show();
    }

    /**
     * 长时间显示Toast消息
     */
    public void toastLong(String message) {
        if (toast == null) {
            // The first caller decides the initial duration, but both helpers reset it on every
            // call.
            toast = Toast.makeText(activity, "", Toast.LENGTH_LONG);
        }
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setText(message);
        toast.show();
    }
    public void hideKeyboard(View view){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any view in the window works, since only its window token is used.
        if(imm != null)  imm.hideSoftInputFromWindow(view.getWindowToken(),0);
    }

    @Override
    protected void onDestroy() {
        //反注册事件
        EventBus.getDefault().unregister(this);
        // Unregisters before unbinding, and calls super last so subclass state is released while
        // the activity is still valid.
        unbinder.unbind();
        super.onDestroy();
    }

    /**
     * 重试回调
     */
    public interface OnRetryListener {
        void onRetry();
    }
}
