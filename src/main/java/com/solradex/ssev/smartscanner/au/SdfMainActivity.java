/*
 * Home screen with three entries. The scan card starts the capture activity with a beeping,
 * non-vibrating grey config, the create card opens ScvCreateQRActivity and the history text opens
 * SyvHistoryActivity. A scan that comes back OK is inserted into scan_ssv_history when a database
 * is available and is then shown in SsrResultActivity. Clicks set the resume flag that makes
 * onRestart rebuild the BeepManager, and back needs a double press to leave.
 */
package com.solradex.ssev.smartscanner.au;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.solradex.ssev.smartscanner.App;
import com.solradex.ssev.smartscanner.R;
import com.zxsvc.sxci.SxcCaptureActivity;

import pub.devrel.easypermissions.EasyPermissions;
import unnamed.BeepManager;
import unnamed.ScreenUtil;
import unnamed.ZxingConfig;

public class SdfMainActivity extends BaseActivity implements View.OnClickListener {
    public int clickId;
    public String mode = "q";
    public boolean resume;
    public BeepManager beepManager;
    /**
     * All three permissions are requested on entry. This class doesn't implement
     * PermissionCallbacks, so a denial is not handled here.
     */
    private String[] permissions = {
            READ_EXTERNAL_STORAGE,
            WRITE_EXTERNAL_STORAGE,
            CAMERA
    };
    /**
     * onActivityResult matches this request code to pick out the capture activity's result.
     */
    public int REQUEST_CODE_SCAN = 111;

    public static void start(Context context) {
        Intent starter = new Intent(context, SdfMainActivity.class);
        context.startActivity(starter);
    }

    @Override
    public void initViews(@Nullable Bundle savedInstanceState) {
        CardView scanCard = findViewById(R.id.scan_card);
        CardView cardToCreate = findViewById(R.id.ce_card);
        if (mode.equals("--")) {
            setMode("cd");
        }
        findViewById(R.id.scan_card).setOnClickListener(this);
        findViewById(R.id.ce_card).setOnClickListener(this);
        findViewById(R.id.history_text_view).setOnClickListener(this);
        titleBar.setTitle(getString(R.string.app_name));
        titleBar.hideBack();
        // The height is 0.24 × the screen height. A width of 0 keeps the width from the layout.
        setViewSize(scanCard, 0, ScreenUtil.screenHeight() * 0.24f);
        setMode("dd");
        setViewSize(cardToCreate, 0, ScreenUtil.screenHeight() * 0.24f);
        if (!EasyPermissions.hasPermissions(this, permissions)) {
            EasyPermissions.requestPermissions(this, getString(R.string.double_check_permission), 1, permissions);
        }

    }

    @Override
    public void onBackPressed() {
        // The first press only shows a toast, and a second press within 2000 ms closes the home
        // screen.
        exitOnDoubleBack();
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_main;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        clickId = v.getId();
        // Every click sets this, so the next onRestart rebuilds the beep manager once and clears the
        // flag.
        resume = true;
        switch (clickId) {
            case R.id.scan_card:
                if (mode.equals("q")) {
                    mode = "f";
                }
                Intent intent = new Intent(SdfMainActivity.this, SxcCaptureActivity.class);
                ZxingConfig config = new ZxingConfig();
                config.beep = true;
                config.cornerColor = R.color.grey_200;
                config.frameLineColor = R.color.grey_200;
                config.scanLineColor = R.color.grey_200;
                config.vibrate = false;
                // Passing the config as the zxingConfig extra requires ZxingConfig to be
                // Serializable or Parcelable.
                intent.putExtra("zxingConfig", config);
                startActivityForResult(intent, REQUEST_CODE_SCAN);
                break;
            case R.id.history_text_view:
                setMode("w");
                SyvHistoryActivity.start(this);
                break;
            case R.id.ce_card:
                mode = "de";
                ScvCreateQRActivity.start(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseBeepManager();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // onRestart runs when this activity comes back after being stopped, for example on return
        // from a screen opened by a click. Without a click since the last restart, nothing is
        // rebuilt.
        if (resume) {
            resume = false;
            try {
                // The old one is released first, so at most one instance is held. Failures are
                // ignored.
                releaseBeepManager();
                beepManager = new BeepManager(SdfMainActivity.this, true, false);
                beepManager.prepare();
            } catch (Exception e) {
            }
        }
    }

    /**
     * With none held it returns at once. After a release the field is null, so repeated calls do
     * nothing.
     */
    public final void releaseBeepManager() {
        try {
            if(beepManager == null){
                return;
            }
            beepManager.close();
            beepManager = null;
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is checked for null because a capture screen can close without an intent. A missing
        // codedContent extra gives null content, which is stored and passed on as null.
        if (requestCode == REQUEST_CODE_SCAN && resultCode == Activity.RESULT_OK && data != null) {
            String content = data.getStringExtra("codedContent");
            // If App.database() returns null, history is skipped but the result screen still opens.
            SQLiteDatabase database = App.database();
            if (database != null) {
                ContentValues values = new ContentValues();
                values.put("scan_ssv_result", content);
                // insert returns -1 on failure instead of throwing, and the result isn't checked,
                // so the result screen opens either way.
                database.insert("scan_ssv_history",null,values);
            }
            Intent resultIntent = new Intent(this, SsrResultActivity.class);
            // The key comes from the key_scan_result string resource, while SsrResultActivity
            // reads the literal scan_result, so the two must match for the text to appear.
            resultIntent.putExtra(getString(R.string.key_scan_result), content);
            startActivity(resultIntent);
        }
    }
}
