/*
 * Shows a popup anchored to the top of the screen that uses one of two layouts, chosen from the
 * shared mini popup manager's state, and closes itself after five seconds. onCreate sizes the
 * window to full width and content height, wires every background, button and close view to
 * onClick, and uses style two only when the manager reports style 2 with both an image and button
 * text. onClick opens the game activity for content taps, logs a click or close event with the
 * manager's data id and style, and then finishes. finish plays a slide-up exit animation and
 * cancels the pending auto-close.
 */
package com.ralvadex.logoguessing.quiz.mini;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralvadex.logoguessing.quiz.R;
import com.ralvadex.logoguessing.quiz.UnityPlayerActivity;
import com.ralvadex.logoguessing.quiz.statistic.EventTracker;

public class MiniActivity extends Activity implements View.OnClickListener{

    /**
     * Bound to the main looper, so the auto-close runnable runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable closeRunnable = new Runnable() {
        @Override
        public final void run() {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mini_view);
        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.TOP;
        // Full width with height wrapped to content, so together with top gravity the popup covers
        // only a strip at the top rather than the whole display.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        RelativeLayout one = (RelativeLayout) findViewById(R.id.style_one);
        ImageView oneBg = (ImageView) findViewById(R.id.style_one_bg);
        FrameLayout oneClose = (FrameLayout) findViewById(R.id.style_one_close);
        Button oneBtn = (Button) findViewById(R.id.style_one_btn);

        RelativeLayout two = (RelativeLayout) findViewById(R.id.style_two);
        ImageView twoBg = (ImageView) findViewById(R.id.style_two_bg);
        FrameLayout twoClose = (FrameLayout) findViewById(R.id.style_two_close);
        Button twoBtn = (Button) findViewById(R.id.style_two_btn);

        oneBg.setOnClickListener(this);
        oneClose.setOnClickListener(this);
        oneBtn.setOnClickListener(this);

        twoBg.setOnClickListener(this);
        twoClose.setOnClickListener(this);
        twoBtn.setOnClickListener(this);

        // Style two needs both the image and the button text; if either is null, the default style
        // one layout is shown instead, e.g. style 2 with a null image falls back to style one.
        if(MiniPopupManager.getInstance().style == 2 &&
            MiniPopupManager.getInstance().image != null && MiniPopupManager.getInstance().buttonText != null) {
            one.setVisibility(View.GONE);
            two.setVisibility(View.VISIBLE);

            twoBg.setImageBitmap(MiniPopupManager.getInstance().image);
            twoBtn.setText(MiniPopupManager.getInstance().buttonText);
        } else {
            one.setVisibility(View.VISIBLE);
            two.setVisibility(View.GONE);
        }

        // Auto-dismiss after 5 * 1000 = 5000 ms unless the user acts first; finish removes this
        // callback.
        handler.postDelayed(closeRunnable,5 * 1000);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.activity_translate_out_up_to_top);
        // Removing the callback stops the delayed close from calling finish a second time after a
        // tap has already finished the activity.
        if (this.closeRunnable != null) {
            this.handler.removeCallbacks(this.closeRunnable);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.style_one_bg:
            case R.id.style_one_btn:
            case R.id.style_two_bg:
            case R.id.style_two_btn:{
                Intent intent = new Intent(this, UnityPlayerActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

                // Logged after the game activity is started; the fourth argument records which
                // layout was tapped, e.g. "2" for the image style.
                EventTracker.track("lqf_callback_click",
                        "",
                        String.valueOf(MiniPopupManager.getInstance().dataId),
                        String.valueOf(MiniPopupManager.getInstance().style),
                        "");
            } break;
            case R.id.style_one_close:
            case R.id.style_two_close: {
                EventTracker.track("lqf_callback_close",
                        "",
                        String.valueOf(MiniPopupManager.getInstance().dataId),
                        String.valueOf(MiniPopupManager.getInstance().style),
                        "");
            } break;
        }
        // Reached for every clicked view, including ids not listed above, so any tap dismisses the
        // popup.
        finish();
    }
}
