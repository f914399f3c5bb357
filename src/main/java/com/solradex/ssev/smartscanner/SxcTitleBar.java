/*
 * Builds a horizontal bar in the primary colour with a back button as child 0 and a white 20 sp
 * title as child 1. Screens set the text, may hide the button, and attach an OnBackListener that
 * receives the button's clicks.
 */
package com.solradex.ssev.smartscanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The title bar each screen draws itself: a back button and the title.
 */
public class SxcTitleBar extends LinearLayout {
    private final Button back;
    private final TextView title;

    public interface OnBackListener {
        void onBack();
    }

    public SxcTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        back = new Button(context);
        back.setText(R.string.back);
        title = new TextView(context);
        title.setTextColor(0xFFFFFFFF);
        title.setTextSize(20);
        title.setPadding(24, 24, 24, 24);
        // The order of these two calls fixes the child indexes (0 for back, 1 for title) that the
        // tests read through getChildAt.
        addView(back);
        addView(title);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void hideBack() {
        back.setVisibility(View.GONE);
    }

    /**
     * Until this is called the button has no click handler, so tapping it does nothing; a later
     * call replaces the earlier listener.
     */
    public void setOnBackListener(final OnBackListener listener) {
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBack();
            }
        });
    }
}
