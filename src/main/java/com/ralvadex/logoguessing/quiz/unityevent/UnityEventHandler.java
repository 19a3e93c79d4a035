/*
 * Bridges the Unity player and Android code in both directions. Calls coming from Unity through
 * UnityBridge are posted to the main thread and fanned out to every observer registered under a
 * string key. The static senders push string messages to the Unity object "PlatformToUnity". The
 * remaining getters answer Unity synchronously from preferences, device info, the buy-channel API
 * and the video ad manager. One lazily created instance owns the observer map and the main-looper
 * handler. Observers are looked up when a posted event runs, not when it is sent.
 */
package com.ralvadex.logoguessing.quiz.unityevent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.base.http.utils.DeviceInfoUtil;
import com.cs.bd.buychannel.BuyChannelApi;
import com.cs.bd.buychannel.core.bean.BuyChannelBean;
import com.ralvadex.logoguessing.quiz.GameApplication;
import com.ralvadex.logoguessing.quiz.statistic.EventTracker;
import com.ralvadex.logoguessing.quiz.utils.AppUtils;
import com.ralvadex.logoguessing.quiz.utils.PrefsManager;
import com.fungame.advertisingsdk.video.VideoAdManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityEventHandler implements UnityBridge {
	public static final String TAG = "UnityEventHandler";

	/**
	 * Created on the first getInstance call and shared by every caller afterwards.
	 */
	private static UnityEventHandler sInstance;

    /**
     * Null until the first registerObserver call, which is why every dispatch and removal checks
     * for null first.
     */
    private HashMap<String, UnityObserver> mObservers;
	/**
	 * Bound to the main looper, so each dispatch runs on the UI thread no matter which thread
	 * Unity calls from.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Taken when the instance is built, so the first getInstance call needs GameApplication to
	 * already hold its context.
	 */
	public Context mContext = GameApplication.getAppContext();

	/**
	 * Both the static synchronized modifier and the inner block lock the class object. The first
	 * call creates the instance and every later call returns it.
	 */
	public static synchronized UnityEventHandler getInstance() {
		synchronized (UnityEventHandler.class) {
			if (sInstance == null) {
				sInstance = new UnityEventHandler();
			}
		}

		return sInstance;
	}
	/**
	 * 注册Observer，用于接收事件
	 */
	public void registerObserver(String key, UnityObserver observer) {
		// A null observer or an empty key is ignored without any error.
		if (observer == null || TextUtils.isEmpty(key)) {
			return;
		}
		if (mObservers == null) {
			mObservers = new HashMap<>();
		}
		try {
			// Registering under a key that is already present replaces the earlier observer, so
			// each key holds at most one.
			mObservers.put(key, observer);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 移除Observer
	 * @return 注销是否成功
	 */
	public boolean unRegisterObserver(String key){
		if(TextUtils.isEmpty(key)){
			return false;
		}
		
		// Returns true only when an observer was actually held under key; an unknown key or an
		// unset map gives false.
		if(mObservers != null && mObservers.remove(key) != null){
			return true;
		}
		return false;
	}
	
	/**
	 * 清空Observer
	 */
	public void clearAllObserver(){
		if(mObservers != null){
			mObservers.clear();
		}
	}

    /**
     * Each static sender calls UnitySendMessage with the object name, a method name and one
     * string, because only strings cross this call. Flags are encoded as "1" or "0".
     */
    public static void sendNotificationToUnity(String message) {
        UnityPlayer.UnitySendMessage("PlatformToUnity", "Notification", message);
    }

    public static void sendResponseToUnity(String s) {
        UnityPlayer.UnitySendMessage("PlatformToUnity", "Response", s);
    }

    public static void setDefaultCoins(String s) {
        UnityPlayer.UnitySendMessage("PlatformToUnity", "GiveCoins", s);
    }

    public static void resetVip(boolean flag) {
        // Converts the flag to 1 or 0 and then to a string, giving the same "1"/"0" encoding as
        // the other senders.
        UnityPlayer.UnitySendMessage("PlatformToUnity", "ResetVip", String.valueOf(flag ? 1 : 0));
    }

    public static void setUseLocalTime() {
        // Always sends the fixed value "0" and takes no argument.
        UnityPlayer.UnitySendMessage("PlatformToUnity", "SetUseNetWorkTime", "0");
    }

    public static void setOfficialServer() {
        UnityPlayer.UnitySendMessage("PlatformToUnity", "UseOfficialServer", "0");
    }

    public static void notifyUpdateChannel() {
        // Always sends the fixed value "1".
        UnityPlayer.UnitySendMessage("PlatformToUnity", "NotifyUpdateChannel", "1");
    }

    public static void openUnityLog(boolean flag) {
        UnityPlayer.UnitySendMessage("PlatformToUnity", "UnityLog", flag ? "1" : "0");
    }

    public static void setNotificationDataId(String s) {
        UnityPlayer.UnitySendMessage("PlatformToUnity", "AwardSomething", s);
    }

    public static void showPrivateDialog(boolean show) {
        UnityPlayer.UnitySendMessage("PlatformToUnity", "ShowPrivateDialog", show ? "1" : "0");
    }

    @Override
    public void EnterGameBridge() {
        // Returns at once and calls observers later on the main thread, in HashMap iteration order
        // rather than registration order. An empty or unset map drops the event. Every bridge
        // method below follows this pattern.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mObservers == null || mObservers.isEmpty()) {
                    return;
                }
                for (UnityObserver o: mObservers.values()) {
                    o.EnterGameBridge();
                }
            }
        });
	}

    @Override
    public void PayBridge(final String itemName) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mObservers == null || mObservers.isEmpty()) {
                    return;
                }
                for (UnityObserver o: mObservers.values()) {
                    o.PayBridge(itemName);
                }
            }
        });
	}

    @Override
    public boolean WatchVideoBridge() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mObservers == null || mObservers.isEmpty()) {
                    return;
                }
                for (UnityObserver o: mObservers.values()) {
                    o.WatchVideoBridge();
                }
            }
        });
        // Always returns false straight away. The observers run later on the main thread, and
        // their results are never collected.
        return false;
	}

    public boolean IsVideoHasLoadBridge() {
        // Answered synchronously from the ad manager without involving any observer.
        return VideoAdManager.getInstance().isVideoLoaded();
	}

    @Override
    public void PlayAdsBridge(final int adId) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mObservers == null || mObservers.isEmpty()) {
                    return;
                }
                for (UnityObserver o: mObservers.values()) {
                    o.PlayAdsBridge(adId);
                }
            }
        });
	}

    @Override
    public void GetSubscribeDataBridge(final int showcase, final String _abTest_) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mObservers == null || mObservers.isEmpty()) {
                    return;
                }
                for (UnityObserver o: mObservers.values()) {
                    // Both arguments are passed to each observer unchanged.
                    o.GetSubscribeDataBridge(showcase,_abTest_);
                }
            }
        });
	}

    @Override
    public void SubscribeBridge(final String showcase) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mObservers == null || mObservers.isEmpty()) {
                    return;
                }
                for (UnityObserver o: mObservers.values()) {
                    o.SubscribeBridge(showcase);
                }
            }
        });
	}

    @Override
    public void CloseSubscribeViewBridge(final int showcase) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mObservers == null || mObservers.isEmpty()) {
                    return;
                }
                for (UnityObserver o: mObservers.values()) {
                    o.CloseSubscribeViewBridge(showcase);
                }
            }
        });
	}

    @Override
    public void ShowInfoWidgetBridge() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mObservers == null || mObservers.isEmpty()) {
                    return;
                }
                for (UnityObserver o: mObservers.values()) {
                    o.ShowInfoWidgetBridge();
                }
            }
        });
	}

    @Override
    public void SetBannerActiveBridge(final boolean active) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mObservers == null || mObservers.isEmpty()) {
                    return;
                }
                for (UnityObserver o: mObservers.values()) {
                    o.SetBannerActiveBridge(active);
                }
            }
        });
    }

	@Override
	public void DeletePrivacyBridge() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mObservers == null || mObservers.isEmpty()) {
                    return;
                }
                for (UnityObserver o: mObservers.values()) {
                    o.DeletePrivacyBridge();
                }
            }
        });
	}

    @Override
    public void AcceptPrivacyBridge() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mObservers == null || mObservers.isEmpty()) {
                    return;
                }
                for (UnityObserver o: mObservers.values()) {
                    o.AcceptPrivacyBridge();
                }
            }
        });
	}

    @Override
    public void QuitGameBridge() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mObservers == null || mObservers.isEmpty()) {
                    return;
                }
                for (UnityObserver o: mObservers.values()) {
                    o.QuitGameBridge();
                }
            }
        });
	}

    @Override
    public void PlaySubscribeAdsBridge() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mObservers == null || mObservers.isEmpty()) {
                    return;
                }
                for (UnityObserver o: mObservers.values()) {
                    o.PlaySubscribeAdsBridge();
                }
            }
        });
	}

    @Override
    public void ChangeLanguageBridge(final String language) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mObservers == null || mObservers.isEmpty()) {
                    return;
                }
                for (UnityObserver o: mObservers.values()) {
                    o.ChangeLanguageBridge(language);
                }
            }
        });
    }

    @Override
    public void ShowScratchCardAd() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mObservers == null || mObservers.isEmpty()) {
                    return;
                }
                for (UnityObserver o: mObservers.values()) {
                    o.ShowScratchCardAd();
                }
            }
        });
	}

    @Override
    public void ShareBridge(final String rewardAb) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mObservers == null || mObservers.isEmpty()) {
                    return;
                }
                for (UnityObserver o: mObservers.values()) {
                    o.ShareBridge(rewardAb);
                }
            }
        });
    }

    @Override
    public void ShowBattleAd() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mObservers == null || mObservers.isEmpty()) {
                    return;
                }
                for (UnityObserver o: mObservers.values()) {
                    o.ShowBattleAd();
                }
            }
        });
	}

    /**
     * Answered on the calling thread rather than posted. Each getter below likewise reads its
     * source directly at the time of the call.
     */
    public boolean IsFirstInstallBridge() {
        new StringBuilder("是否是新用户:").append(AppUtils.isFirstInstall());
        return AppUtils.isFirstInstall();
    }

    public int GetVersionCodeBridge() {
        new StringBuilder("版本号是:").append(AppUtils.getVersionCode(mContext));
        return AppUtils.getVersionCode(mContext);
    }

    public String GetVersionNameBridge() {
        new StringBuilder("版本名称是:").append(DeviceInfoUtil.getVersionName(mContext));
        return DeviceInfoUtil.getVersionName(mContext);
    }

    public void Upload103Bridge(final String sdkSource, final String apiVersion, final String eventId, final String eventNotes, final String eventSerialNum){
	    new StringBuilder("上传103统计：").append(sdkSource).append("|").append(eventId).append("|").append(eventNotes)
	            .append("|").append(eventSerialNum);
        // Only the tracking call is posted to the main thread, so this method returns before the
        // event is recorded.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                EventTracker.track(sdkSource, apiVersion, eventId, eventNotes, eventSerialNum);
            }
        });
    }

    public String GetDevicesInfoBridge() {
        // The bean is read once and supplies only user_type. Every other field comes from
        // DeviceInfoUtil.
        BuyChannelBean buyChannelBean = BuyChannelApi.getBuyChannelBean(mContext);
        JSONObject devicesInfoJsonObject = new JSONObject();
        try {
            devicesInfoJsonObject.put("app_version_number", DeviceInfoUtil.getAppVersionNumber(mContext));
            devicesInfoJsonObject.put("channel", DeviceInfoUtil.getChannel(mContext));
            devicesInfoJsonObject.put("country", DeviceInfoUtil.getCountry(mContext));
            devicesInfoJsonObject.put("did", DeviceInfoUtil.getDeviceId(mContext));
            devicesInfoJsonObject.put("lang", DeviceInfoUtil.getLanguage(mContext));
            devicesInfoJsonObject.put("net_type", DeviceInfoUtil.getNetType(mContext));
            devicesInfoJsonObject.put("phone_model", DeviceInfoUtil.getPhoneModel());
            devicesInfoJsonObject.put("system_version_name", DeviceInfoUtil.getSystemVersionName());
            // A JSONException from any put lands in the empty catch, so the result keeps only the
            // keys added before the failure.
            devicesInfoJsonObject.put("user_type", buyChannelBean.userType);
        } catch (JSONException ignored) {
        }
        new StringBuilder("设备信息是：").append(devicesInfoJsonObject);
        // Returns a single flat JSON object string with nine keys, for example
        // {"app_version_number":…,"channel":…,…,"user_type":…}.
        return devicesInfoJsonObject.toString();
    }

    public String GetTreasureDataBridge() {
        // A stored value takes precedence. Only a missing or empty value falls back to a built-in
        // default.
        String treasureData = PrefsManager.getInstance().getString("key_treasure_ab", "");
        if (TextUtils.isEmpty(treasureData)) {
            BuyChannelBean buyChannelBean = BuyChannelApi.getBuyChannelBean(mContext);
            // A channel of "userbuy" or "apkbuy" gives close_logic 1, and any other channel gives
            // close_logic 3. The two defaults are otherwise identical.
            boolean isBuy = buyChannelBean.buyChannel.equals("userbuy") || buyChannelBean.buyChannel.equals("apkbuy");
            if (isBuy) {
                treasureData = "{\"cfg_tb_id\":0,\"cfg_id\":12261,\"switch\":\"1\",\"open_when\":1,\"show_interval\":6,\"close_logic\":1}";
            } else {
                treasureData = "{\"cfg_tb_id\":0,\"cfg_id\":12261,\"switch\":\"1\",\"open_when\":1,\"show_interval\":6,\"close_logic\":3}";
            }
        }
        // The fallback is never written back to preferences, so it is rebuilt on each call until a
        // value is stored under key_treasure_ab.
        return treasureData;

    }

    public String GetPayCardDataBridge() {
        new StringBuilder("PayCard的AB是").append(PrefsManager.getInstance().getPayCardAb());
        return PrefsManager.getInstance().getPayCardAb();
    }

    public int GetQuizTypeBridge() {
        new StringBuilder("QuizType是").append(PrefsManager.getInstance().getInt("key_quiz_type_campaign", 0));
        // Returns 0 when no quiz type has been stored.
        return PrefsManager.getInstance().getInt("key_quiz_type_campaign", 0);
    }

    public String GetSubscribeABDataBridge() {
        new StringBuilder("订阅AB是").append(PrefsManager.getInstance().getSubscribeAb());
        return PrefsManager.getInstance().getSubscribeAb();
    }

    public void UploadAfEvent(String eventName) {
        // The same event name goes to AppsFlyer with a null value map and then to Firebase
        // Analytics. Both calls run synchronously on the caller's thread.
        AppsFlyerLib.getInstance().trackEvent(mContext,eventName, null);
        FirebaseAnalytics.getInstance(mContext).a(eventName);
    }

    public String GetEventDataBridge() {
        // Returns an empty string when no lottery date is stored.
        return PrefsManager.getInstance().getString("key_lottery_date", "");
    }

    public String GetABDataByIdBridge(int cfgId) {
        // Any cfgId without a case below returns this empty string.
        String data = "";
        switch (cfgId){
            case 881: { //能量系统
            	String defaultValue="{\"cfg_tb_id\": 0,\"cfg_id\": 18038,\"life_reward\": 10,\"logic\": 2,\"life_max\": 30,\"life_cd\": 300,\"life_unlimited_time\": 600}";
                // A value stored under key_life_logic_ab overrides the inline JSON, which is used
                // only when that key is absent.
                data = PrefsManager.getInstance().getString("key_life_logic_ab", defaultValue);
                break;
            }
            default:
                break;
        }
        return data;
    }
}
