/*
 * Settings screen for the floating edge bar. After inflation it reads the bar settings and config,
 * seeds the switches, seek bars and a preview bar, then writes each user change back to
 * barSettings or the config helper and reports it to stats. The transparency and length seek bars
 * map progress 0..70 and 0..270 onto 30..100 and 30..300 by adding 30, and the preview's alpha and
 * minimum height follow each change. Dragging on the preview container moves the preview
 * vertically through a gesture detector, and updateFloatBarPosition clamps the shared
 * floatBarOffset inside the container and stores it. Turning the instant widget off shows a survey
 * dialog whose choices are uploaded as a digit string, and a length or transparency change is
 * reported once on detach.
 */
package com.cs.bd.infoflow.sdk.core.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cs.bd.commerce.util.DrawUtils;
import com.cs.bd.infoflow.sdk.core.R;
import com.cs.bd.infoflow.sdk.core.modules.EdgeType;
import com.cs.bd.infoflow.sdk.core.modules.InfoFlowEdge;
import com.cs.bd.infoflow.sdk.core.bar.BarManager;
import com.cs.bd.infoflow.sdk.core.bar.BarSettings;
import com.cs.bd.infoflow.sdk.core.bar.BarType;
import com.cs.bd.infoflow.sdk.core.stats.InfoflowStats;
import com.cs.bd.infoflow.sdk.core.helper.ConfigHelper;
import com.cs.bd.infoflow.sdk.core.noti.NotiSettings;
import com.cs.bd.infoflow.sdk.core.util.ActivityUtil;
import com.cs.bd.infoflow.sdk.core.util.LogUtil;
import com.cs.bd.infoflow.sdk.core.widget.FontTextView;
import com.cs.bd.infoflow.sdk.core.wrapper.IEnvHelper;
import com.cs.bd.infoflow.sdk.core.wrapper.Wrappers;

/**
 * Acts as its own click and seek-bar listener, so the handlers tell sources apart by comparing the
 * event's view with the stored fields.
 */
public class InfoFlowBarSettingView extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private ImageView backButton;
    private View instantWidgetButton;
    /**
     * Its selected state mirrors whether the instant widget is enabled; onClick reads it to choose
     * between the survey dialog and turning the widget on.
     */
    View instantSwitch;

    private View notiSwitchContainer;
    private View notiSwitch;

    private View barLeftButton;
    private ImageView leftIcon;
    private View barRightButton;
    private ImageView rightIcon;

    private TextView transparencyText;
    private SeekBar transparencySeekBar;
    private TextView lengthText;
    private SeekBar lengthSeekBar;

    private View vibrateButton;
    private View vibrateSwitch;

    /**
     * Fetched in every constructor so it is set before onFinishInflate reads it.
     */
    final ConfigHelper settings;
    private InfoFlowEdge infoFlowService;
    private BarSettings barSettings;

    private ImageView floatBar;
    private View floatBarContainer;
    private GestureDetectorCompat gestureDetector;
    /**
     * Preview bar's Y offset in pixels inside its container, shared by the onDown hit test, the
     * scroll handler and updateFloatBarPosition; it starts from the stored offset.
     */
    private float floatBarOffset;

    /**
     * When null, the back button finishes the hosting activity instead.
     */
    private OnBackListener backListener;

    /**
     * Returns this so the call can be chained right after inflation.
     */
    public final InfoFlowBarSettingView setBackListener(OnBackListener listener) {
        backListener = listener;
        return this;
    }

    public InfoFlowBarSettingView(@NonNull Context context) {
        super(context);
        settings = ConfigHelper.getInstance(context);
    }

    public InfoFlowBarSettingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        settings = ConfigHelper.getInstance(context);
    }

    public InfoFlowBarSettingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        settings = ConfigHelper.getInstance(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // barSettings is assigned only here, so onSizeChanged, the listeners and the helper
        // methods all depend on inflation having finished first.
        infoFlowService = (InfoFlowEdge) EdgeType.INFO_FLOW.getImpl(getContext());
        BarManager barManager = (BarManager) BarType.BAR.getImpl(getContext());
        barSettings = barManager.getBarSettings();

        backButton = (ImageView) findViewById(R.id.iv_cl_infoflow_setting_bar_btn_back);
        backButton.setOnClickListener(this);

        instantWidgetButton = findViewById(R.id.cl_iw_btn_instant_widget);
        instantWidgetButton.setOnClickListener(this);
        instantSwitch = findViewById(R.id.cl_infoflow_btn_instant_switch);
        instantSwitch.setSelected(settings.isInstantWidgetEnabled());
        // Made visible under plugin integration; otherwise the layout's own visibility stands.
        if (Wrappers.get(IEnvHelper.class).isPluginIntegration()) {
            instantWidgetButton.setVisibility(VISIBLE);
        }

        notiSwitchContainer = findViewById(R.id.cl_infoflow_noti_switch_container);
        notiSwitchContainer.setOnClickListener(this);
        notiSwitch = findViewById(R.id.cl_infoflow_noti_switch);
        boolean notiEnabled = ConfigHelper.getInstance(getContext()).isNotificationEnabled();
        notiSwitch.setSelected(notiEnabled);
        // The notification row is hidden under plugin integration, the reverse of the instant
        // widget row.
        if (Wrappers.get(IEnvHelper.class).isPluginIntegration()) {
            notiSwitchContainer.setVisibility(View.GONE);
        }

        barLeftButton = findViewById(R.id.cl_infoflow_btn_bar_left);
        barLeftButton.setOnClickListener(this);
        leftIcon = (ImageView) findViewById(R.id.cl_infoflow_btn_left);
        // Exactly one of the two direction icons is selected, matching isRight.
        leftIcon.setSelected(!barSettings.isRight());
        barRightButton = findViewById(R.id.cl_infoflow_btn_bar_right);
        barRightButton.setOnClickListener(this);
        rightIcon = (ImageView) findViewById(R.id.cl_infoflow_btn_right);
        rightIcon.setSelected(barSettings.isRight());

        transparencyText = (TextView) findViewById(R.id.cl_infoflow_txt_transparency);
        transparencySeekBar = (SeekBar) findViewById(R.id.cl_infoflow_seekbar_transparency);
        // Progress 0..70 maps to 30..100 percent by adding 30, so a stored 80 becomes progress 50.
        transparencySeekBar.setMax(70);
        transparencySeekBar.setProgress(barSettings.getTransparency() - 30);
        transparencyText.setText(barSettings.getTransparency() + "%");
        // The listener is attached after setProgress, so seeding the bar does not reach
        // onProgressChanged or mark the value as changed.
        transparencySeekBar.setOnSeekBarChangeListener(this);

        lengthText = (TextView) findViewById(R.id.cl_infoflow_txt_length);
        lengthSeekBar = (SeekBar) findViewById(R.id.cl_infoflow_seekbar_length);
        // Progress 0..270 maps to 30..300 dp, so a stored 120 dp becomes progress 90.
        lengthSeekBar.setMax(270);
        lengthSeekBar.setProgress(barSettings.getLength() - 30);
        lengthText.setText(barSettings.getLength() + "dp");
        lengthSeekBar.setOnSeekBarChangeListener(this);
        floatBarOffset = barSettings.getOffsetY();

        vibrateButton = findViewById(R.id.cl_infoflow_btn_vibrate);
        vibrateButton.setOnClickListener(this);
        vibrateSwitch = findViewById(R.id.cl_infoflow_btn_vibrate_switch);
        vibrateSwitch.setSelected(barSettings.isVibrateEnabled());

        floatBar = (ImageView) findViewById(R.id.cl_infoflow_float_bar);
        floatBarContainer = findViewById(R.id.cl_infoflow_float_bar_container);
        // The preview starts at the stored offset, with alpha equal to transparency / 100 (80
        // gives 0.8) and a minimum height of the length converted to pixels.
        floatBar.setTranslationY(barSettings.getOffsetY());
        floatBar.setAlpha(barSettings.getTransparency() * 1.0f / 100);
        floatBar.setMinimumHeight(DrawUtils.dip2px(barSettings.getLength()));
        // Also sizes the container and picks the drawable for the chosen side.
        setFloatBarDirection(barSettings.isRight());

        gestureDetector = new GestureDetectorCompat(getContext(), new GestureDetector.SimpleOnGestureListener() {

            // Records whether the current touch began on the preview, so later scroll events from
            // a touch that started elsewhere are ignored.
            boolean touchedFloatBar = false;

            @Override
            public boolean onDown(MotionEvent me) {
                // Only handle the gesture when it starts on the float bar
                boolean retVal = !(me.getY() < floatBarOffset || me.getY() > floatBarOffset + floatBar.getHeight());
                touchedFloatBar = retVal;
                // The container's touch listener returns this value, so false on the down event
                // makes the container stop getting the rest of that touch.
                return retVal;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!touchedFloatBar) {
                    return false;
                }
                // distanceY is the previous Y minus the current Y. Subtracting it makes the bar
                // follow the finger: moving down 10 px gives distanceY = -10, so the offset grows
                // by 10.
                floatBarOffset = floatBarOffset - distanceY;
                // Clamps and stores the new offset before moving the preview.
                updateFloatBarPosition();
                return true;
            }
        });

        // Every touch on the container goes through the detector, and its return value decides
        // whether the container keeps receiving the gesture.
        floatBarContainer.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

    }

    /**
     * Heights are zero before layout, so the stored offset is clamped and applied here once sizes
     * are known; updateFloatBarPosition returns early while either height is zero.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        floatBar.setMinimumHeight(DrawUtils.dip2px(barSettings.getLength()));
        updateFloatBarPosition();
    }

    /**
     * Set whenever the transparency seek bar reports progress after its listener is attached, and
     * read only on detach.
     */
    private boolean transparencyChanged;

    private boolean lengthChanged;

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // At most one stats event is sent: a length change takes precedence, so transparency is
        // reported only when the length did not change.
        if (lengthChanged) {
            InfoflowStats.uploadBarLengthChanged(getContext());
        } else if (transparencyChanged) {
            InfoflowStats.uploadBarTransparencyChanged(getContext());
        }
    }

    @Override
    public void onClick(View v) {
        LogUtil.d("InfoFlowBarSettingView", "onClick-> " + v);
        if (v == backButton) {
            if (backListener != null) {
                backListener.onBack();
            } else {
                // The host activity is resolved from this view; if none is found the click does
                // nothing.
                Activity activity = ActivityUtil.getActivity(this);
                if (activity != null) {
                    activity.finish();
                }
            }
        } else if (v == instantWidgetButton) {
            InfoflowStats.uploadInstantWidgetClick(getContext());
            // Turning the widget off with an activity available goes through the survey dialog.
            // Turning it on, or off with no activity, applies at once.
            if (instantSwitch.isSelected()) {
                Activity activity = ActivityUtil.getActivity(this);
                if (activity != null) {
                    // The one-element array lets the anonymous listeners share a mutable flag,
                    // which marks that a button already reported the result so the dismiss
                    // listener does not report it again.
                    final boolean[] hasClicked = {false};
                    final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
                    Window window = dialog.getWindow();
                    if (window != null) {
                        // Lets the dialog appear over the lock screen.
                        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
                    }
                    View alertView = LayoutInflater.from(getContext()).inflate(R.layout.cl_infoflow_close_iw_switch_alert, null, false);
                    FontTextView title = (FontTextView) alertView.findViewById(R.id.cl_infoflow_close_switch_title);
                    title.applyBoldFont();
                    final CheckBox optionOne = (CheckBox) alertView.findViewById(R.id.cl_infoflow_close_switch_option_one);
                    final CheckBox optionTwo = (CheckBox) alertView.findViewById(R.id.cl_infoflow_close_switch_option_two);
                    final CheckBox optionThree = (CheckBox) alertView.findViewById(R.id.cl_infoflow_close_switch_option_three);
                    final CheckBox optionFour = (CheckBox) alertView.findViewById(R.id.cl_infoflow_close_switch_option_four);
                    final View buttonNo = alertView.findViewById(R.id.cl_infoflow_btn_cancel);
                    final View buttonYes = alertView.findViewById(R.id.cl_infoflow_dlg_btn_yes);
                    // Shared by the alert root and both buttons; any source other than buttonYes
                    // takes the cancel branch, so a tap on the alert body also counts as "no".
                    View.OnClickListener buttonListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            if (v == buttonYes) {
                                instantSwitch.setSelected(false);
                                settings.setInstantWidgetEnabled(false);
                                settings.applyInstantWidgetSwitch();
                                InfoflowStats.uploadCloseInstantResult(getContext(), true);

                                // Builds the reason code from the 1-based indexes of the checked
                                // options, in order: options one and three checked give "13", and
                                // none checked gives an empty string.
                                StringBuilder sb = new StringBuilder();
                                Object[] optionList = new Object[]{optionOne, optionTwo, optionThree, optionFour};
                                for (int i = 0; i < 4; i++) {
                                    if (optionList[i] instanceof CheckBox) {
                                        if (((CheckBox) optionList[i]).isChecked()) {
                                            sb.append(i + 1);
                                        }
                                    }
                                }
                                LogUtil.d("InfoFlowBarSettingView", "sb = " + sb.toString());
                                InfoflowStats.uploadCloseInstantReasons(getContext(), sb.toString());
                                hasClicked[0] = true;
                            } else {
                                // The cancel path reports a negative result but still uploads any
                                // reasons that were checked.
                                InfoflowStats.uploadCloseInstantResult(getContext(), false);

                                StringBuilder sb = new StringBuilder();
                                Object[] optionList = new Object[]{optionOne, optionTwo, optionThree, optionFour};
                                for (int i = 0; i < 4; i++) {
                                    if (optionList[i] instanceof CheckBox) {
                                        if (((CheckBox) optionList[i]).isChecked()) {
                                            sb.append(i + 1);
                                        }
                                    }
                                }
                                LogUtil.d("InfoFlowBarSettingView", "sb = " + sb.toString());
                                InfoflowStats.uploadCloseInstantReasons(getContext(), sb.toString());
                                hasClicked[0] = true;
                            }
                        }
                    };
                    alertView.setOnClickListener(buttonListener);
                    buttonNo.setOnClickListener(buttonListener);
                    buttonYes.setOnClickListener(buttonListener);

                    // Checked options get the darker text colour and unchecked ones the lighter
                    // colour.
                    CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                buttonView.setTextColor(0xFF727272);
                            } else {
                                buttonView.setTextColor(0xFFB1B1B1);
                            }
                        }
                    };
                    optionOne.setOnCheckedChangeListener(listener);
                    optionTwo.setOnCheckedChangeListener(listener);
                    optionThree.setOnCheckedChangeListener(listener);
                    optionFour.setOnCheckedChangeListener(listener);

                    // Covers dismissal without a button, such as the back key: if no button set
                    // hasClicked, it reports a negative result and the checked reasons.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (!hasClicked[0]) {
                                StringBuilder sb = new StringBuilder();
                                Object[] optionList = new Object[]{optionOne, optionTwo, optionThree, optionFour};
                                for (int i = 0; i < 4; i++) {
                                    if (optionList[i] instanceof CheckBox) {
                                        if (((CheckBox) optionList[i]).isChecked()) {
                                            sb.append(i + 1);
                                        }
                                    }
                                }
                                LogUtil.d("InfoFlowBarSettingView", "sb = " + sb.toString());
                                InfoflowStats.uploadCloseInstantResult(getContext(), false);

                                StringBuilder reasons = new StringBuilder();
                                Object[] options = new Object[]{optionOne, optionTwo, optionThree, optionFour};
                                for (int i = 0; i < 4; i++) {
                                    if (options[i] instanceof CheckBox) {
                                        if (((CheckBox) options[i]).isChecked()) {
                                            reasons.append(i + 1);
                                        }
                                    }
                                }
                                LogUtil.d("InfoFlowBarSettingView", "sb = " + reasons.toString());
                                InfoflowStats.uploadCloseInstantReasons(getContext(), reasons.toString());
                            }
                        }
                    });
                    dialog.setContentView(alertView);
                    dialog.show();
                    // The shown event is reported right after show().
                    InfoflowStats.uploadCloseInstantDialogShow(getContext());
                } else {
                    // With no activity to host the dialog, the widget is switched off directly and
                    // no survey is taken.
                    instantSwitch.setSelected(false);
                    settings.setInstantWidgetEnabled(false);
                    settings.applyInstantWidgetSwitch();
                }
            } else {
                instantSwitch.setSelected(true);
                settings.setInstantWidgetEnabled(true);
                settings.applyInstantWidgetSwitch();
            }
        } else if (v == notiSwitchContainer) {
            // Toggles from the switch's current selected state rather than rereading config.
            // Turning it off also cancels the notification.
            boolean selected = !notiSwitch.isSelected();
            notiSwitch.setSelected(selected);
            ConfigHelper.getInstance(getContext()).setNotificationEnabled(selected);
            if (!selected) {
                NotiSettings.getInstance(getContext()).cancelNotification();
            }
            InfoflowStats.uploadNotiSwitch(getContext(), selected);
        } else if (v == barRightButton) {
            // Keeps the two icons mutually exclusive, then stores the side and redraws the preview
            // for it.
            leftIcon.setSelected(false);
            rightIcon.setSelected(true);
            barSettings.setRight(true);
            setFloatBarDirection(true);
            InfoflowStats.uploadBarDirection(getContext(), true);
        } else if (v == barLeftButton) {
            leftIcon.setSelected(true);
            rightIcon.setSelected(false);
            barSettings.setRight(false);
            setFloatBarDirection(false);
            InfoflowStats.uploadBarDirection(getContext(), false);
        } else if (v == vibrateButton) {
            // The switch's new selected state is the value both stored and reported.
            vibrateSwitch.setSelected(!vibrateSwitch.isSelected());
            barSettings.setVibrateEnabled(vibrateSwitch.isSelected());
            InfoflowStats.uploadVibrateSwitch(getContext(), vibrateSwitch.isSelected());
        }
    }

    /**
     * Runs for user drags and programmatic changes alike, because fromUser is not checked. Both
     * bars add 30 to progress, so length progress 90 gives 120 dp.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar == transparencySeekBar) {
            transparencyText.setText((progress + 30) + "%");
            barSettings.setTransparency(progress + 30);
            floatBar.setAlpha(barSettings.getTransparency() * 1.0f / 100);
            transparencyChanged = true;
        } else if (seekBar == lengthSeekBar) {
            lengthText.setText((progress + 30) + "dp");
            barSettings.setLength(progress + 30);
            floatBar.setMinimumHeight(DrawUtils.dip2px(barSettings.getLength()));
            // Re-clamps the offset against the current heights so the preview stays inside the
            // container.
            updateFloatBarPosition();
            lengthChanged = true;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Clamps floatBarOffset to 0..(container height − bar height), so a 1000 px container with a
     * 200 px bar allows 0..800. It then stores the offset and moves the preview, and does nothing,
     * storing included, while either view is unmeasured.
     */
    private void updateFloatBarPosition() {
        if (floatBarContainer.getHeight() == 0 || floatBar.getHeight() == 0) {
            return;
        }
        if (floatBarOffset < 0) {
            floatBarOffset = 0;
        } else if (floatBarOffset > floatBarContainer.getHeight() - floatBar.getHeight()) {
            floatBarOffset = floatBarContainer.getHeight() - floatBar.getHeight();
        }
        barSettings.setOffsetY(floatBarOffset);
        floatBar.setY(floatBarOffset);
    }

    /**
     * The container is twice the bar width in dp, with bar-width padding on the side away from the
     * chosen edge so the preview sits against that edge. A 10 dp bar gives a 20 dp container with
     * 10 dp padding.
     */
    private void setFloatBarDirection(boolean right) {
        int padding = barSettings.getBarWidth();
        LayoutParams layoutParams = (LayoutParams) floatBarContainer.getLayoutParams();
        layoutParams.width = DrawUtils.dip2px(padding * 2);
        if (right) {
            floatBar.setImageDrawable(getContext().getResources().getDrawable(R.drawable.cl_infoflow_dummy_float_bar_right));
            layoutParams.gravity = Gravity.RIGHT;
            floatBarContainer.setPadding(DrawUtils.dip2px(padding), 0, 0, 0);
        } else {
            floatBar.setImageDrawable(getContext().getResources().getDrawable(R.drawable.cl_infoflow_dummy_float_bar_left));
            layoutParams.gravity = Gravity.LEFT;
            floatBarContainer.setPadding(0, 0, DrawUtils.dip2px(padding), 0);
        }
        // Reapplying the params requests a new layout with the changed width and gravity.
        floatBarContainer.setLayoutParams(layoutParams);
    }
}
