/*
 * Abstract receiver that builds its IntentFilter from action strings through
 * InfoFlowBroadcaster.createFilter. It registers and unregisters itself through
 * InfoFlowBroadcaster.getInstance. Both calls pass the same useLocalBroadcast flag, so unregister
 * asks for the same kind of broadcaster that register used. Subclasses override onReceive, since
 * the base version does nothing.
 */
package com.cs.bd.infoflow.sdk.core.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 基础的广播接收器，提供简单的注册与反注册操作<br>
 * <br>用法：
 * <code>
 * <br>new BaseReceiver(logTag, Actions...){
 * <br>
 * <br> @Override
 * <br> public void onReceive(Context context, Intent intent){
 * <br>     ...
 * <br> }
 * <br>}
 * </code>
 * <br>register：
 * <code>
 * <br>yourReceiver.register(context);
 * </code>
 * <br>unregister:
 * <code>
 * <br>yourReceiver.unregister(context);
 * </code>
 */
public abstract class BaseReceiver extends BroadcastReceiver {

    private final String logTag;
    private final IntentFilter filter;
    private boolean registered;
    private boolean useLocalBroadcast;

    public BaseReceiver(String logTag, String... actions) {
        this(logTag, InfoFlowBroadcaster.createFilter(actions));
    }

    private BaseReceiver(String logTag, IntentFilter filter) {
        this.logTag = logTag;
        this.filter = filter;
    }

    /** 注册该接收器 */
    public final void register(Context context){
        LogUtil.d(logTag, "register: ", this.getClass().getSimpleName());
        // An empty filter, for example from passing no actions to the constructor, is rejected
        // with IllegalStateException before anything is registered.
        if (filter.countActions() == 0){
            throw new IllegalStateException(("IntentFilter has no actions"));
        }
        InfoFlowBroadcaster.getInstance(context, useLocalBroadcast).registerReceiver(this, filter);
        // The flag is set only after registerReceiver returns without throwing.
        registered = true;
    }

    /** 反注册广播接收器，同{@link BaseReceiver#register(Context)}*/
    public final void unregister(Context context){
        LogUtil.d(logTag, "unregister: ", this.getClass().getSimpleName());
        InfoFlowBroadcaster.getInstance(context, useLocalBroadcast).unregisterReceiver(this);
        registered = false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

    }



}
