/*
 * Settings panel for the floating ring bar. Once inflated, it reads the current instant-widget,
 * notification, side, vibration and transparency values into its switch views. Each click or
 * seek-bar move writes the new value back through ConfigHelper or the RingBar instance and uploads
 * a stats event. Side and transparency changes are also mirrored on a preview view, floatRing,
 * whose gravity and alpha follow the ring bar. Turning the instant widget off goes through a
 * confirmation dialog that collects checked reasons, and a transparency stat is sent when the view
 * leaves the window if the seek bar moved.
 */
package com.cs.bd.infoflow.sdk.core.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cs.bd.infoflow.sdk.core.R;
import com.cs.bd.infoflow.sdk.core.modules.EdgeType;
import com.cs.bd.infoflow.sdk.core.modules.InfoFlowEdge;
import com.cs.bd.infoflow.sdk.core.bar.BarType;
import com.cs.bd.infoflow.sdk.core.bar.RingBar;
import com.cs.bd.infoflow.sdk.core.stats.InfoflowStats;
import com.cs.bd.infoflow.sdk.core.helper.ConfigHelper;
import com.cs.bd.infoflow.sdk.core.noti.NotiSettings;
import com.cs.bd.infoflow.sdk.core.util.ActivityUtil;
import com.cs.bd.infoflow.sdk.core.util.LogUtil;
import com.cs.bd.infoflow.sdk.core.widget.FontTextView;
import com.cs.bd.infoflow.sdk.core.wrapper.IEnvHelper;
import com.cs.bd.infoflow.sdk.core.wrapper.Wrappers;

public class InfoFlowRingSettingView extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private InfoFlowEdge infoFlowModule;
    private ImageView backButton;
    View instantSwitch;
    private View instantWidgetButton;
    private View notiSwitch;
    private View notiSwitchContainer;
    private RingBar ringBar;
    private View barLeft;
    private View barRight;
    private ImageView leftIcon;
    private ImageView rightIcon;
    private View vibrateSwitch;
    private View vibrateButton;
    private View floatRing;
    private View floatRingContainer;
    private TextView transparencyText;
    private SeekBar transparencySeekBar;
    /**
     * Set by the transparency seek-bar callback once its listener is attached, and read in
     * onDetachedFromWindow so the transparency change is reported as one event on detach rather
     * than once per progress step.
     */
    private boolean progressChanged;

    /**
     * Created in every constructor, so the stored switch values can be read as soon as
     * onFinishInflate runs.
     */
    final ConfigHelper settingsHelper;

    public InfoFlowRingSettingView(@NonNull Context context) {
        super(context);
        settingsHelper = ConfigHelper.getInstance(context);
    }

    public InfoFlowRingSettingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        settingsHelper = ConfigHelper.getInstance(context);
    }

    public InfoFlowRingSettingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        settingsHelper = ConfigHelper.getInstance(context);
    }

    @Override
    protected void onFinishInflate() {
        // Runs after the layout's children exist, so every findViewById below relies on those ids
        // being in the inflated layout. The ring bar is fetched first because most initial states
        // below come from it.
        super.onFinishInflate();
        infoFlowModule = (InfoFlowEdge) EdgeType.INFO_FLOW.getImpl(getContext());
        ringBar = (RingBar) BarType.RING.getImpl(getContext());

        backButton = (ImageView) findViewById(R.id.iv_cl_infoflow_setting_bar_btn_back);
        backButton.setOnClickListener(this);
        instantWidgetButton = findViewById(R.id.cl_iw_btn_instant_widget);
        instantWidgetButton.setOnClickListener(this);
        instantSwitch = findViewById(R.id.cl_infoflow_btn_instant_switch);
        instantSwitch.setSelected(settingsHelper.isInstantWidgetEnabled());
        // The instant-widget row is made visible here only under plugin integration, while the
        // notification row below is hidden in that same case.
        if (Wrappers.get(IEnvHelper.class).isPluginIntegration()) {
            instantWidgetButton.setVisibility(VISIBLE);
        }

        notiSwitchContainer = findViewById(R.id.cl_infoflow_noti_switch_container);
        notiSwitchContainer.setOnClickListener(this);
        notiSwitch = findViewById(R.id.cl_infoflow_noti_switch);
        boolean notiEnabled = ConfigHelper.getInstance(getContext()).isNotificationEnabled();
        notiSwitch.setSelected(notiEnabled);
        if (Wrappers.get(IEnvHelper.class).isPluginIntegration()) {
            notiSwitchContainer.setVisibility(GONE);
        }


        barLeft = findViewById(R.id.cl_infoflow_btn_bar_left);
        barLeft.setOnClickListener(this);
        leftIcon = (ImageView) findViewById(R.id.cl_infoflow_btn_left);
        // Exactly one of the two side icons ends up selected, since both come from the same
        // isRightSide value.
        leftIcon.setSelected(!ringBar.isRightSide());

        barRight = findViewById(R.id.cl_infoflow_btn_bar_right);
        barRight.setOnClickListener(this);
        rightIcon = (ImageView) findViewById(R.id.cl_infoflow_btn_right);
        rightIcon.setSelected(ringBar.isRightSide());

        transparencyText = (TextView) findViewById(R.id.cl_infoflow_txt_transparency);
        transparencySeekBar = (SeekBar) findViewById(R.id.cl_infoflow_seekbar_transparency);
        // The seek bar spans 0..70 and is offset by 30, so the alpha percent it sets spans
        // 30..100; e.g. a stored 80% gives progress 50.
        transparencySeekBar.setMax(70);
        transparencySeekBar.setProgress(ringBar.getAlphaPercent() - 30);
        transparencyText.setText(ringBar.getAlphaPercent() + "%");
        // The listener is attached only after setProgress, so restoring the stored value does not
        // set progressChanged.
        transparencySeekBar.setOnSeekBarChangeListener(this);

        vibrateButton = findViewById(R.id.cl_infoflow_btn_vibrate);
        vibrateButton.setOnClickListener(this);
        vibrateSwitch = findViewById(R.id.cl_infoflow_btn_vibrate_switch);
        vibrateSwitch.setSelected(ringBar.isVibrateEnabled());

        floatRing = findViewById(R.id.cl_infoflow_float_ring);
        floatRingContainer = findViewById(R.id.cl_infoflow_float_ring_container);
        // Percent to a 0..1 view alpha, e.g. 80 becomes 0.8f.
        floatRing.setAlpha(ringBar.getAlphaPercent() * 1.0f / 100);
        setFloatBarDirection(ringBar.isRightSide());

    }

    @Override
    public void onClick(View view) {
        LogUtil.d("InfoFlowBarSettingView", "onClick-> " + view);
        // Back prefers the listener given to setBackListener; without one it finishes the hosting
        // activity, if one can be found.
        if (view == backButton) {
            if (backListener != null) {
                backListener.onBack();
            } else {
                Activity activity = ActivityUtil.getActivity(this);
                if (activity != null) {
                    activity.finish();
                }
            }
        } else if (view == instantWidgetButton) {
            InfoflowStats.uploadInstantWidgetClick(getContext());
            if (instantSwitch.isSelected()) {
                //选中关闭
                Activity activity = ActivityUtil.getActivity(InfoFlowRingSettingView.this);
                if (activity != null) {
                    // One-element array so the anonymous listeners can set a flag that the dismiss
                    // listener reads; true means a click inside the alert already reported the
                    // outcome.
                    final boolean[] confirmed = new boolean[1];
                    Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
                    Window window = dialog.getWindow();
                    if (window != null) {
                        // Lets the dialog appear above the lock screen.
                        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
                    }
                    View closeSwitchAlert = LayoutInflater.from(getContext()).inflate(R.layout.cl_infoflow_close_iw_switch_alert, null, false);
                    ((FontTextView) closeSwitchAlert.findViewById(R.id.cl_infoflow_close_switch_title)).applyBoldFont();
                    final CheckBox optionOne;
                    final CheckBox optionTwo;
                    final CheckBox optionThree;
                    final CheckBox optionFour;
                    optionOne = (CheckBox) closeSwitchAlert.findViewById(R.id.cl_infoflow_close_switch_option_one);
                    optionTwo = (CheckBox) closeSwitchAlert.findViewById(R.id.cl_infoflow_close_switch_option_two);
                    optionThree = (CheckBox) closeSwitchAlert.findViewById(R.id.cl_infoflow_close_switch_option_three);
                    optionFour = (CheckBox) closeSwitchAlert.findViewById(R.id.cl_infoflow_close_switch_option_four);

                    View cancelButton = closeSwitchAlert.findViewById(R.id.cl_infoflow_btn_cancel);
                    final View yesButton = closeSwitchAlert.findViewById(R.id.cl_infoflow_dlg_btn_yes);
                    View.OnClickListener listener = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Every click reaching this listener closes the dialog. Only the yes
                            // button turns the widget off and persists it; cancel and a tap on the
                            // alert's root view both count as a refusal.
                            dialog.dismiss();
                            if (v == yesButton) {
                                //确定关闭
                                instantSwitch.setSelected(false);
                                settingsHelper.setInstantWidgetEnabled(false);
                                settingsHelper.applyInstantWidgetSwitch();
                                InfoflowStats.uploadCloseInstantResult(getContext(), true);
                                {
                                    // Reasons are the 1-based positions of the checked options,
                                    // concatenated; e.g. options one and three checked gives "13",
                                    // and none checked gives an empty string.
                                    StringBuilder sb = new StringBuilder();
                                    View[] options = {optionOne, optionTwo, optionThree, optionFour};
                                    for (int i = 0; i < options.length; i++) {
                                        View view = options[i];
                                        if (view instanceof CheckBox) {
                                            if (((CheckBox) view).isChecked()) {
                                                sb.append(i + 1);
                                            }
                                        }
                                    }
                                    LogUtil.d("InfoFlowBarSettingView", "sb = " + sb.toString());
                                    InfoflowStats.uploadCloseInstantReasons(InfoFlowRingSettingView.this.getContext(), sb.toString());
                                }
                                confirmed[0] = true;
                            } else {
                                //取消关闭
                                InfoflowStats.uploadCloseInstantResult(getContext(), false);
                                {
                                    // Same reason encoding as on the yes path, uploaded with a
                                    // refusal result.
                                    StringBuilder sb = new StringBuilder();
                                    View[] options = {optionOne, optionTwo, optionThree, optionFour};
                                    for (int i = 0; i < options.length; i++) {
                                        View view = options[i];
                                        if (view instanceof CheckBox) {
                                            if (((CheckBox) view).isChecked()) {
                                                sb.append(i + 1);
                                            }
                                        }
                                    }
                                    LogUtil.d("InfoFlowBarSettingView", "sb = " + sb.toString());
                                    InfoflowStats.uploadCloseInstantReasons(InfoFlowRingSettingView.this.getContext(), sb.toString());
                                }
                                confirmed[0] = true;
                            }

                        }
                    };
                    // A click on the alert's root view goes to the same listener, so it acts like
                    // cancel.
                    closeSwitchAlert.setOnClickListener(listener);
                    cancelButton.setOnClickListener(listener);
                    yesButton.setOnClickListener(listener);
                    // Only the option's text colour reacts to its checked state: one colour when
                    // checked, another when unchecked.
                    CheckBox.OnCheckedChangeListener onCheckedChangeListener = new CheckBox.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                            if (isChecked) {
                                compoundButton.setTextColor(0xff727272);

                            } else {
                                compoundButton.setTextColor(0xffb1b1b1);

                            }

                        }
                    };
                    optionOne.setOnCheckedChangeListener(onCheckedChangeListener);
                    optionTwo.setOnCheckedChangeListener(onCheckedChangeListener);
                    optionThree.setOnCheckedChangeListener(onCheckedChangeListener);
                    optionFour.setOnCheckedChangeListener(onCheckedChangeListener);
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // confirmed stays false when the dialog closed without a click inside
                            // the alert, e.g. by the back key. That case is reported as a refusal
                            // with the checked reasons; the first block only logs them.
                            if (!confirmed[0]) {
                                //系统弹窗取消
                                {
                                    StringBuilder sb = new StringBuilder();
                                    View[] options = {optionOne, optionTwo, optionThree, optionFour};
                                    for (int i = 0; i < options.length; i++) {
                                        View view = options[i];
                                        if (view instanceof CheckBox) {
                                            if (((CheckBox) view).isChecked()) {
                                                sb.append(i + 1);
                                            }
                                        }
                                    }
                                    LogUtil.d("InfoFlowBarSettingView", "sb = " + sb.toString());
                                }
                                InfoflowStats.uploadCloseInstantResult(getContext(), false);
                                {
                                    StringBuilder sb = new StringBuilder();
                                    View[] options = {optionOne, optionTwo, optionThree, optionFour};
                                    for (int i = 0; i < options.length; i++) {
                                        View view = options[i];
                                        if (view instanceof CheckBox) {
                                            if (((CheckBox) view).isChecked()) {
                                                sb.append(i + 1);
                                            }
                                        }
                                    }
                                    LogUtil.d("InfoFlowBarSettingView", "sb = " + sb.toString());
                                    InfoflowStats.uploadCloseInstantReasons(InfoFlowRingSettingView.this.getContext(), sb.toString());
                                }
                            }
                        }
                    });
                    dialog.setContentView(closeSwitchAlert);
                    dialog.show();
                    // Uploaded after show() returns, once for each dialog opened.
                    InfoflowStats.uploadCloseInstantDialogShow(getContext());
                } else {

                    // No activity is available to host the dialog, so the widget is turned off
                    // without confirmation.
                    instantSwitch.setSelected(false);
                    settingsHelper.setInstantWidgetEnabled(false);
                    settingsHelper.applyInstantWidgetSwitch();
                }

            } else {
                // Turning the widget on never asks for confirmation.
                instantSwitch.setSelected(true);
                settingsHelper.setInstantWidgetEnabled(true);
                settingsHelper.applyInstantWidgetSwitch();

            }

        } else if (view == notiSwitchContainer) {
            // The new value is the inverse of the switch's selected state; disabling also calls
            // NotiSettings.cancelNotification before the stat is sent.
            boolean notiEnabled = !notiSwitch.isSelected();
            notiSwitch.setSelected(notiEnabled);
            ConfigHelper.getInstance(getContext()).setNotificationEnabled(notiEnabled);
            if (!notiEnabled) {
                NotiSettings.getInstance(getContext()).cancelNotification();
            }
            InfoflowStats.uploadNotiSwitch(getContext(), notiEnabled);

        } else if (view == barRight) {
            // A side change updates both icons, stores the side through ringBar and moves the
            // preview ring before reporting the chosen side.
            leftIcon.setSelected(false);
            rightIcon.setSelected(true);
            ringBar.setRightSide(true);
            setFloatBarDirection(true);
            InfoflowStats.uploadBarDirection(getContext(), true);

        } else if (view == barLeft) {
            leftIcon.setSelected(true);
            rightIcon.setSelected(false);
            ringBar.setRightSide(false);
            setFloatBarDirection(false);
            InfoflowStats.uploadBarDirection(getContext(), false);

        } else if (view == vibrateButton) {
            // The switch is toggled first, and the toggled state is then read back for both the
            // ring bar and the stat.
            vibrateSwitch.setSelected(!vibrateSwitch.isSelected());
            ringBar.setVibrateEnabled(vibrateSwitch.isSelected());
            InfoflowStats.uploadVibrateSwitch(getContext(), vibrateSwitch.isSelected());

        }

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only the transparency bar is handled. Progress p maps to p + 30 percent; e.g. p = 20
        // shows "50%", stores 50 and sets the preview alpha to 0.5f. The preview alpha is read
        // back from ringBar, so it reflects what that setter stored.
        if (seekBar == transparencySeekBar) {
            transparencyText.setText((30 + progress) + "%");
            ringBar.setAlphaPercent(progress + 30);
            floatRing.setAlpha(ringBar.getAlphaPercent() * 1.0f / 100);
            progressChanged = true;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Uploads one transparency event per detach if the bar moved; the flag is not reset here.
        if (progressChanged) {
            InfoflowStats.uploadBarTransparencyChanged(getContext());
        }
    }

    /**
     * Moves the preview ring to the end or start edge of its container. The cast expects
     * floatRing's layout params to be FrameLayout ones, and setLayoutParams is called again so the
     * new gravity gets laid out.
     */
    private void setFloatBarDirection(boolean right) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) floatRing.getLayoutParams();
        if (right) {
            layoutParams.gravity = Gravity.END;
        } else {
            layoutParams.gravity = Gravity.START;
        }
        floatRing.setLayoutParams(layoutParams);
    }

    private OnBackListener backListener;

    /**
     * Returns this for chaining; once set, the listener replaces the default finish-on-back
     * behaviour.
     */
    public final InfoFlowRingSettingView setBackListener(OnBackListener backListener) {
        this.backListener = backListener;
        return this;
    }

}
