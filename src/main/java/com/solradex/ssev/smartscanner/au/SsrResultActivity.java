/*
 * Shows one scanned text, received in the scan_result extra, and offers three actions on it.
 * download shares it as plain text through ACTION_SEND, copy puts it on the clipboard, and
 * open_link appends it to the base_url string and opens the result as a URL with Custom Tabs
 * extras. clipboardManager is fetched in initViews, so copying works only after that.
 */
package com.solradex.ssev.smartscanner.au;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.solradex.ssev.smartscanner.R;

import unnamed.ToastUtil;

public class SsrResultActivity extends BaseActivity implements View.OnClickListener {
    public ClipboardManager clipboardManager;
    public String mode = "q";
    public String result;

    @Override
    public int getLayoutId() {
        return R.layout.act_result;
    }

    public static void start(Context context, String result) {
        Intent starter = new Intent(context, SsrResultActivity.class);
        // The extra key must match the one read in initViews; a caller using another key leaves
        // result null.
        starter.putExtra("scan_result", result);
        context.startActivity(starter);
    }

    @Override
    public void initViews(@Nullable Bundle savedInstanceState) {
        mode = "cf";
        TextView text = findViewById(R.id.r2);
        titleBar.setTitle(getString(R.string.scan_result));
        findViewById(R.id.copy).setOnClickListener(this);
        findViewById(R.id.download).setOnClickListener(this);
        findViewById(R.id.open_link).setOnClickListener(this);
        if (mode.equals("qw")) {
            setMode("vc");
        }
        // result is null when the extra is absent, and setText then shows nothing.
        result = getIntent().getStringExtra("scan_result");
        text.setText(result);
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.download:
                setMode("--");
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/*");
                shareIntent.putExtra(Intent.EXTRA_TEXT, result);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(shareIntent);
                break;
            case R.id.copy:
                mode = "v";
                ClipData clip = ClipData.newPlainText("text", result);
                clipboardManager.setPrimaryClip(clip);
                ToastUtil.show(getString(R.string.copy_success));
                break;
            case R.id.open_link:
                setMode("cb");
                // The scanned text is joined raw onto base_url, so a text of abc opens base_url
                // followed by abc.
                String url = getString(R.string.base_url) + result;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Bundle bundle = new Bundle();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // A SESSION key with a null binder makes a browser that supports Custom Tabs
                    // open the URL as a tab without a session. Below Lollipop the key is left out.
                    bundle.putBinder("android.support.customtabs.extra.SESSION", null);
                }
                intent.putExtras(bundle);
                int toolbarColor = getResources().getColor(R.color.colorPrimary);
                // The same colour is used for both toolbars, and TITLE_VISIBILITY 1 asks for the
                // page title to be shown.
                intent.putExtra("android.support.customtabs.extra.TOOLBAR_COLOR", toolbarColor);
                intent.putExtra("android.support.customtabs.extra.SECONDARY_TOOLBAR_COLOR", toolbarColor);
                intent.putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 1);
                intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);
                intent.setData(Uri.parse(url));
                ContextCompat.startActivity(this, intent, null);
                break;
            default:
                break;
        }
    }
}
