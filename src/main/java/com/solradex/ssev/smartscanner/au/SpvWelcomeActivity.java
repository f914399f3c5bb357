/*
 * Splash screen that shows wel_act. initViews posts a task on the main handler that runs after
 * 1500 ms, opens SdfMainActivity and finishes this activity, so back from the home screen doesn't
 * return here.
 */
package com.solradex.ssev.smartscanner.au;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.solradex.ssev.smartscanner.R;

public class SpvWelcomeActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.wel_act;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void initViews(@Nullable Bundle savedInstanceState) {
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SdfMainActivity.start(getActivityContext());
                finish();
            }
        }, 1500);
    }
}
