/*
 * Singleton that owns the game screen's ad module and the flags the activity and game consult
 * around ads. prepare builds the a_2 module for the current activity; showAd, showDialogAd and
 * setBannerActive then drive it, each first checking the VIP flag kept in PrefsManager. The static
 * adShowing flag is raised when an ad is accepted for display. It is lowered by the interstitial's
 * close callback or by the dialog's view teardown. PostResume marks the controller resumed and
 * shows a return-screen ad left pending.
 */
package com.ralvadex.logoguessing.quiz.ad;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fungame.advertisingsdk.d.a_2;
import com.google.android.gms.ads.AdActivity;
import com.ralvadex.logoguessing.quiz.GameApplication;
import com.ralvadex.logoguessing.quiz.R;
import com.ralvadex.logoguessing.quiz.unityevent.UnityEventHandler;
import com.ralvadex.logoguessing.quiz.utils.PrefsManager;

/**
 * The game's ads: the ad module of the game screen (interstitials and banner), the return-screen
 * ad shown after the game comes back, and the card-style dialog ad.
 */
public class AdController {

    /** Ad position of the game screen. */
    public static final int POSITION = 1;

    private static AdController instance;
    private static boolean adShowing;

    /**
     * Rebuilt by prepare whenever its g is not the activity passed in; screenAd is taken from the
     * same module's f.
     */
    public a_2 adModule;
    public a_2.Interstitial screenAd;
    public DialogFragment dialog;
    public Activity activity;
    /** Unity's PlayerPrefs, where the game keeps "complete_total_level". */
    public SharedPreferences prefs;
    /**
     * Bound to the main looper, so posted work such as PostResume runs on the UI thread whichever
     * thread posts it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public boolean dialogDismissed;
    public boolean finishRequested;
    public boolean isResumed;
    public boolean screenAdPending;
    public boolean adShown;

    public int requiredLevel = 3;
    public boolean screenPlanEnabled = true;
    public long lastScreenAdTime;
    public int screenAdIntervalSec = 60;

    public static synchronized AdController getInstance() {
        if (instance == null) {
            instance = new AdController();
            // The prefs file is opened once, together with the singleton, under the package name
            // plus ".v2.playerprefs".
            Context context = GameApplication.getAppContext();
            instance.prefs = context.getSharedPreferences(context.getPackageName() + ".v2.playerprefs",
                    Context.MODE_PRIVATE);
        }
        return instance;
    }

    public static void setAdShowing(boolean showing) {
        adShowing = showing;
    }

    public static boolean isAdShowing() {
        return adShowing;
    }

    /** Ads are off for a VIP user. */
    public boolean isAdDisabled() {
        // Read on every call, so setVip takes effect on the next ad request without a restart.
        return PrefsManager.getInstance().getBoolean("key_vip");
    }

    public void setVip(boolean vip) {
        PrefsManager.getInstance().putBoolean("key_vip", vip);
        // The game is told as well, so its own VIP state follows the stored one.
        UnityEventHandler.resetVip(vip);
    }

    /** Builds the game screen's ad module, which loads its ads. */
    public void prepare(Activity activity) {
        this.activity = activity;
        // Reuses the module while the same activity asks again; a new activity gets a fresh module
        // and its f as screenAd.
        if (adModule == null || adModule.g != activity) {
            adModule = new a_2(activity, POSITION);
            screenAd = adModule.f;
        }
    }

    /** Shows the interstitial for a place; false when ads are off or none is loaded. */
    public boolean showAd(String place) {
        // Short-circuits: no show is tried for a VIP or before prepare. The Runnable clears
        // adShowing when the interstitial is done, and the flag is raised below only after show
        // reports true.
        if (isAdDisabled() || adModule == null || !adModule.f.show(place, new Runnable() {
            @Override
            public void run() {
                setAdShowing(false);
            }
        })) {
            return false;
        }
        setAdShowing(true);
        // Stays true once any interstitial has gone through here; nothing in this class clears it.
        adShown = true;
        return true;
    }

    public void setBannerActive(boolean active) {
        if (adModule == null) {
            return;
        }
        // A VIP user gets d hidden even when the game asks for it active.
        if (active && !isAdDisabled()) {
            adModule.d.show();
        } else {
            adModule.d.hide();
        }
    }

    /** Shows the module's ad for a place as a card in a dialog. */
    public boolean showDialogAd(String place) {
        // Needs an activity for the fragment manager as well as the module. show gets no close
        // callback here, so adShowing is cleared by AdDialog's onDestroyView instead.
        if (isAdDisabled() || activity == null || adModule == null || !adModule.f.show(place, null)) {
            return false;
        }
        dialog = new AdDialog();
        dialog.show(activity.getFragmentManager(), "ad_dialog");
        setAdShowing(true);
        return true;
    }

    /** When the return-screen ad is not loaded: the full-screen ad of the ads service. */
    public void showFallbackAd() {
        // Does nothing until an activity has been set, by prepare or by the observer's
        // constructor.
        if (activity != null) {
            activity.startActivity(new Intent(activity, AdActivity.class));
        }
    }

    /**
     * Runs after a resume: the controller counts as resumed, and a pending return-screen ad shows.
     */
    public static final class PostResume implements Runnable {
        private final AdController controller;

        public PostResume(AdController controller) {
            this.controller = controller;
        }

        @Override
        public void run() {
            controller.isResumed = true;
            if (controller.screenAdPending) {
                // The pending flag is cleared before showAd, so a show that fails is not retried
                // on the next resume.
                controller.screenAdPending = false;
                controller.showAd("returnscreen");
            }
        }
    }

    /** The card has a view of its own, so the dialog counts as visible (isVisible) while on screen. */
    public static class AdDialog extends DialogFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView card = new TextView(getActivity());
            card.setText(R.string.ad_card);
            return card;
        }

        @Override
        public void onDestroyView() {
            // Clears adShowing when the card leaves the screen, whether it was dismissed or went
            // away with its activity.
            super.onDestroyView();
            setAdShowing(false);
        }
    }
}
