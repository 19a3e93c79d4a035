/*
 * Builds a type-105 record from the application context. It holds the function id string resource,
 * the channel from AppUtils, and the version name, country and language from DeviceInfoUtil, and
 * is handed to StatisticsManager.
 */
package com.ralvadex.logoguessing.quiz.statistic;

import android.content.Context;

import com.base.http.utils.DeviceInfoUtil;
import com.cs.statistic.StatisticsManager;
import com.ralvadex.logoguessing.quiz.GameApplication;
import com.ralvadex.logoguessing.quiz.R;
import com.ralvadex.logoguessing.quiz.utils.AppUtils;

/**
 * The periodic "105" upload: the install's basic facts.
 */
public class StatisticUploader {

    public static void upload() {
        Context context = GameApplication.getAppContext();
        StatisticsManager.getInstance(context).upload(105, context.getString(R.string.zaltanex_105function_id),
                AppUtils.getAppChannel(context), DeviceInfoUtil.getVersionName(context),
                DeviceInfoUtil.getCountry(context), DeviceInfoUtil.getLanguage(context));
    }
}
