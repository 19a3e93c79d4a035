// Stand-in for the maker's buy-channel SDK (com.cs.bd.buychannel): the install's channel bean from prefs, "organic" by default.
package com.cs.bd.buychannel;

import android.content.Context;
import android.content.SharedPreferences;

import com.cs.bd.buychannel.core.bean.BuyChannelBean;

public class BuyChannelApi {
    public static final String PREFS = "cs_buychannel";

    public static void preInit(boolean isMainProcess, Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (!sp.contains("buy_channel")) {
            sp.edit().putString("buy_channel", "organic").putInt("user_type", 0).apply();
        }
    }

    public static BuyChannelBean getBuyChannelBean(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        BuyChannelBean bean = new BuyChannelBean();
        bean.buyChannel = sp.getString("buy_channel", "organic");
        bean.userType = sp.getInt("user_type", 0);
        return bean;
    }
}
