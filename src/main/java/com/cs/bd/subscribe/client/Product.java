/*
 * Reads the host app's commerce configuration from its resources and carries it between components
 * as a Parcelable. The Context constructor reads string, integer and bool entries through
 * ResourcesProvider. It falls back to fixed values where the entrance id is out of range or the
 * integer or bool entry is missing, and it takes the user id from StatisticsManager. The Parcel
 * constructor and writeToParcel move eight fields in one fixed order, and CREATOR is how Android
 * rebuilds an instance from a parcel.
 */
package com.cs.bd.subscribe.client;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.cs.bd.commerce.util.LogUtils;
import com.cs.bd.subscribe.util.ContextUtil;
import com.cs.bd.subscribe.util.ResourcesProvider;
import com.cs.bd.subscribe.util.SubscribeLog;
import com.cs.statistic.StatisticsManager;

public class Product implements Parcelable {
    /**
     * Fields start at defaultValue ("-1"), but the Context constructor overwrites them with
     * whatever ResourcesProvider returns.
     */
    public String productId = defaultValue;
    public String dataChannel = defaultValue;
    /**
     * Because channel is final, each constructor must assign it exactly once.
     */
    public final String channel;
    /**
     * 入口ID，只取"1"或"2"
     */
    public String entranceId = defaultValue;
    
    /**
     * 广告请求的ProductKey和AccessKey
     */
    private String adRequestProductKey;
    private String adRequestAccessKey;

    /**
     * Stays -1 when the integer resource is absent.
     */
    public int statisticId = -1;
    /** 是否使用新url */
    public boolean isNewUrl;

    public String userId = "1";
    /** 是否配置了cfg_commerce_keyboard_new_statistic */
    public boolean hasKeyboardStatistic = false;
    
    public Product(Context context) {
        Context proxyContext = ContextUtil.getContext(context);
        ResourcesProvider provider = new ResourcesProvider(proxyContext);
        productId = provider.getString("cfg_commerce_cid");
        dataChannel = provider.getString("cfg_commerce_data_channel");
        channel = provider.getString("cfg_commerce_channel");
        entranceId = provider.getString("cfg_commerce_entrance_id");
        // Any value other than "1" or "2", including null, becomes "1"; for example "3" becomes
        // "1".
        if (!"1".equals(entranceId) && !"2".equals(entranceId)) { // 默认入口参数为1
            entranceId = "1";
        }
        adRequestProductKey = provider.getString("cfg_commerce_ad_request_product_key");
        adRequestAccessKey = provider.getString("cfg_commerce_ad_request_access_key");
        // getIdentifier returns 0 when the package has no resource of that name and type, so 0
        // means the integer was not configured and statisticId keeps -1.
        int statisticIdRes = provider.resources.getIdentifier(
                "cfg_commerce_statistic_id_105", "integer", provider.packageName);
        if (statisticIdRes == 0) {
            LogUtils.e("ResourcesProvider", "integer:" + "cfg_commerce_statistic_id_105" + " is not found");
        } else {
            statisticId = provider.resources.getInteger(statisticIdRes);
        }
        int newUrlRes = provider.resources.getIdentifier(
                "cfg_commerce_is_new_url", "bool", provider.packageName);
        // A missing bool resource is read as false.
        if (newUrlRes <= 0) {
            LogUtils.e("ResourcesProvider", "bool:" + "cfg_commerce_is_new_url" + " is not found");
            isNewUrl = false;
        } else {
            isNewUrl = provider.resources.getBoolean(newUrlRes);
        }
        // Only whether this integer resource exists matters; its value is never read.
        int keyboard = proxyContext.getResources().getIdentifier(
                "cfg_commerce_keyboard_new_statistic",
                "integer",
                proxyContext.getPackageName());
        if (keyboard != 0) {
            hasKeyboardStatistic = true;
        } else {
            hasKeyboardStatistic = false;
        }
        // Replaces the initial "1" with the id reported by the statistics library for this
        // context.
        userId = StatisticsManager.getUserId(proxyContext);

        String summary = "[产品ID:" + productId
                + ",数据渠道:" + dataChannel
                + ",入口:" + entranceId
                + ",ProductKey:" + adRequestProductKey
                + ",AccessKey:" + adRequestAccessKey
                + ",105统计:" + statisticId
                + ",mIsNewUrl:" + isNewUrl
                + "]";
        SubscribeLog.trace();
    }

    /**
     * Reads in exactly the order writeToParcel writes, which is productId, dataChannel,
     * entranceId, both keys, statisticId, userId, then channel; adding or reordering a field means
     * changing both methods together, otherwise values land in the wrong fields.
     */
    protected Product(Parcel in) {
        productId = in.readString();
        dataChannel = in.readString();
        entranceId = in.readString();
        adRequestProductKey = in.readString();
        adRequestAccessKey = in.readString();
        statisticId = in.readInt();
        userId = in.readString();
        channel = in.readString();
    }
    
    /**
     * Static, so it is already set before any instance field initializer reads it, even though it
     * is declared below them.
     */
    static String defaultValue = "-1";
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the contract that the Parcel constructor reads back.
        dest.writeString(productId);
        dest.writeString(dataChannel);
        dest.writeString(entranceId);
        dest.writeString(adRequestProductKey);
        dest.writeString(adRequestAccessKey);
        dest.writeInt(statisticId);
        dest.writeString(userId);
        dest.writeString(channel);
    }

    @Override
    public String toString() {
        return "[mProductId:" + productId
                + ",mDataChannel:" + dataChannel
                + ",mEntranceId:" + entranceId
                + ",mUserId:" + userId
                + ",mChannel:" + channel
                + ",mAdRequestProductKey:" + adRequestProductKey
                + ",mAdRequestAccessKey:" + adRequestAccessKey
                + ",mStatisticId105:" + statisticId
                + ",mIsNewUrl:" + isNewUrl
                + "]";
    }
    
    /**
     * Android looks up this static CREATOR field to unparcel a Product; the raw Creator type is
     * why the unchecked warning is suppressed.
     */
    @SuppressWarnings({"unchecked"})
    public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator() {
        @Override
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        @Override
        public Product[] newArray(int size) {
            // The returned array holds only nulls until the caller fills it.
            return new Product[size];
        }
    };
}
