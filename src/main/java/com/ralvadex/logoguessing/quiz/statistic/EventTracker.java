/*
 * Sends one type-103 record through StatisticsManager with the application context, passing the
 * five strings in order.
 */
package com.ralvadex.logoguessing.quiz.statistic;

import com.cs.statistic.StatisticsManager;
import com.ralvadex.logoguessing.quiz.GameApplication;

/**
 * Uploads "103" event records.
 */
public class EventTracker {

    public static void track(String eventName, String tab, String entrance, String position, String remark) {
        StatisticsManager.getInstance(GameApplication.getAppContext())
                .upload(103, eventName, tab, entrance, position, remark);
    }
}
