/*
 * Supplies the shared frame for the app's screens. onCreate makes the status bar translucent,
 * locks portrait, inflates activity_base and places the subclass layout from getLayoutId into its
 * content_view container. It then wires the title bar's back button to finishActivity and calls
 * initViews last. onPause and onResume report to MobclickAgent. getHandler lazily creates one
 * main-thread Handler that subclasses use to post UI work from background threads.
 */
package com.solradex.ssev.smartscanner.au;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.solradex.ssev.smartscanner.R;
import com.solradex.ssev.smartscanner.SxcTitleBar;
import com.umeng.analytics.MobclickAgent;

import unnamed.ToastUtil;

public abstract class BaseActivity extends AppCompatActivity {

    public String state = "oo";
    public SxcTitleBar titleBar;
    public Handler handler;
    public long lastBackPressTime;

    // 两秒内再按一次返回键才真正返回
    public void exitOnDoubleBack() {
        // With lastBackPressTime starting at 0, the first press always lands here: it records the
        // time and shows a toast. A second press 1500 ms later reaches super.onBackPressed, while
        // one 2500 ms later just restarts the window.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            lastBackPressTime = System.currentTimeMillis();
            ToastUtil.show(ToastUtil.context.getResources().getString(R.string.press_back_again_exit));
        } else {
            // This calls the superclass handler directly, so a subclass that overrides
            // onBackPressed to call this method does not recurse into itself.
            super.onBackPressed();
        }
    }

    public abstract void initViews(@Nullable Bundle savedInstanceState);

    /**
     * A size of exactly 0 leaves that dimension as it is, and fractional sizes are truncated to
     * int. Only the existing layout params object is changed, so the view must already have
     * params, as a view inflated into a parent does. The new size is used at the view's next
     * layout.
     */
    public void setViewSize(View view, float width, float height) {
        ViewGroup.LayoutParams lpv = view.getLayoutParams();
        if (width != 0) {
            lpv.width = (int) width;
        }
        if (height != 0) {
            lpv.height = (int) height;
        }
    }

    public void setState(String state) {
        this.state = state;
    }

    public Context getActivityContext() {
        return this;
    }

    /**
     * The handler is created on the main looper, so Runnables posted through it run on the UI
     * thread even when posted from a worker thread. After the first call the same instance is
     * returned.
     */
    public Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    public abstract int getLayoutId();

    public void finishActivity() {
        finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setState("rt");
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (state.equals("ee")) {
            state = "r";
        }
        setContentView(R.layout.activity_base);
        FrameLayout vc = findViewById(R.id.content_view);
        FrameLayout ad = findViewById(R.id.ad_container);
        // A layout id of 0 leaves the content area empty. Inflating with attachToRoot false and
        // then calling addView gives the child layout params generated by vc.
        if (getLayoutId() != 0) {
            vc.addView(LayoutInflater.from(this).inflate(getLayoutId(), vc, false));
        }
        // The title bar may be missing from the layout, but subclasses that call titleBar methods
        // in initViews need it to be present.
        titleBar = findViewById(R.id.title_bar);
        if (titleBar != null) {
            titleBar.setOnBackListener(new SxcTitleBar.OnBackListener() {
                @Override
                public void onBack() {
                    finishActivity();
                }
            });
        }
        // initViews runs last, after the content view is in place, so subclass findViewById calls
        // in it can find their views.
        initViews(savedInstanceState);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
