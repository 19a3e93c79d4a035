/*
 * Sends a type-59 record through StatisticsManager for the caller's context, passing sender, AB
 * test type, value, entrance and remark in that order.
 */
package com.ralvadex.logoguessing.quiz.statistic;

import android.content.Context;

import com.cs.statistic.StatisticsManager;

/**
 * Uploads "59" AB/prediction records.
 */
public class StatisticReporter {

    public static void report(Context context, String sender, String abTestType, String value,
                              String entrance, String remark) {
        StatisticsManager.getInstance(context).upload(59, sender, abTestType, value, entrance, remark);
    }
}
