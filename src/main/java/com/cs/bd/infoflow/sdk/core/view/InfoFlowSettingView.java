/*
 * Top-level settings list: it inflates its own layout the first time it is attached and routes
 * four clickable rows through one click handler. The handler drops clicks closer than 500 ms to
 * the last accepted one. It then either opens the current bar type's settings screen, finishes the
 * host activity, opens the ad-choices web page in a viewer app, or starts an email chooser.
 */
package com.cs.bd.infoflow.sdk.core.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cs.bd.infoflow.sdk.core.R;
import com.cs.bd.infoflow.sdk.core.bar.BarType;
import com.cs.bd.infoflow.sdk.core.util.ActivityUtil;
import com.cs.bd.infoflow.sdk.core.util.LogUtil;
import com.cs.bd.infoflow.sdk.core.util.ToastUtil;
import com.cs.bd.infoflow.sdk.core.view.base.BaseInfoflowActivity;

public class InfoFlowSettingView extends LinearLayout implements View.OnClickListener {
    private ImageView backButton;
    private View goToBar;
    private View adChoiceItem;
    private View contactItem;
    private View rootView;
    private long lastClickTime;

    public InfoFlowSettingView(@NonNull Context context) {
        this(context, null);
    }

    public InfoFlowSettingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InfoFlowSettingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Inflated once, with this view as parent, so the children are attached here. rootView is
        // this view itself.
        if (rootView != null) {
            return;
        }
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.cl_infoflow_layout_setting, this);
        backButton = (ImageView) rootView.findViewById(R.id.iv_cl_infoflow_setting_btn_back);
        goToBar = rootView.findViewById(R.id.cl_infoflow_goto_bar);

        adChoiceItem = rootView.findViewById(R.id.cl_infoflow_goto_ad_choice);
        contactItem = rootView.findViewById(R.id.cl_infoflow_goto_contact);


        goToBar.setOnClickListener(this);
        backButton.setOnClickListener(this);
        adChoiceItem.setOnClickListener(this);
        contactItem.setOnClickListener(this);

    }


    @Override
    public void onClick(View view) {
        // Debounce: a click within 500 ms of the last accepted click is dropped, e.g. taps at 0 ms
        // and 300 ms act once. lastClickTime changes only for accepted clicks.
        if (System.currentTimeMillis() - lastClickTime < 500) {
            return;
        }
        lastClickTime = System.currentTimeMillis();

        if (view == goToBar) {
            LogUtil.d("InfoFlowSettingView", "gotobarsetting");
            // The host activity's open-from value is read here and handed on to the current bar
            // type's openSetting.
            int dockType = BaseInfoflowActivity.getOpenFrom(ActivityUtil.getActivity(this));
            BarType.get(getContext()).getImpl(getContext()).openSetting(getContext(), dockType);
        } else if (view == backButton) {
            Activity activity = ActivityUtil.getActivity(this);
            if (activity != null) {
                activity.finish();
            }
        } else if (view == adChoiceItem) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.parse("https://m.facebook.com/ads/ad_choices");
            intent.setData(uri);
            // Starting an activity from a context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case; the email intent
            // below does the same.
            if (!(getContext() instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            getContext().startActivity(intent);
        } else if (view == contactItem) {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@mail.example"});
            if (!(getContext() instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // A failure to start the chooser is caught and shown to the user as a toast instead of
            // propagating.
            try {
                getContext().startActivity(Intent.createChooser(intent, "Choose Email Client"));
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                ToastUtil.show(getContext(), "Unable to open local email client,please log in to local email client first!");
            }

        }
    }

    /**
     * Null until the view is first attached; afterwards it returns this view itself, since the
     * layout was inflated into it.
     */
    public View getView() {
        return rootView;
    }


}
