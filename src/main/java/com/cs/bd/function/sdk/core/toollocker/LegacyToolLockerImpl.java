/*
 * Decides whether a tool locker may show its screen. It first asks a shared Holder for the lock,
 * then avoids clashing with a charge-locker app that records its package name in a lock file under
 * the external storage Android/data/<id>/ directory. prepareLock runs its checks in order and
 * reports the outcome through call(callback, code, package): 0 success, 1 holder refusal, 3 file
 * lock held, 4 recent charge-locker change, 5 too-frequent call, 7 already unlocked, 8 cancelled
 * by a newer call. When charging with an installed charge locker, it queues the callback through
 * postNewTask and returns that cancelable. releaseLock returns the holder lock.
 */
package com.cs.bd.function.sdk.core.toollocker;

import android.text.TextUtils;

import com.cs.bd.function.sdk.core.holder.Holder;
import com.cs.bd.function.sdk.core.toollocker.receiver.ChargeLockerEventReceiver;
import com.cs.bd.function.sdk.core.util.Callback;
import com.cs.bd.function.sdk.core.util.ICancelable;
import com.cs.bd.function.sdk.core.util.LogUtils;
import com.cs.bd.function.sdk.core.util.SimpleFileLock;
import com.cs.bd.function.sdk.core.util.Utils;

import java.io.File;
import java.io.IOException;

/**
 * 封装 holder和锁文件
 */
class LegacyToolLockerImpl extends SimpleToolLocker {

    public static final String TAG = "LegacyToolLockerImpl";

    private static final String TOOLLOCKER_PREF_SUFFIX = "toollocker";
    private static final String LOCK_FILE = "display.lock";

    private final Holder mHolder = Holder.get(mContext, "com.cs.bd.holder.tl");
    /**
     * This directory is static and is set only by the first instance, so later instances built
     * with a different id still use the first id's directory.
     */
    public static String sChargeLockerHolderDir;
    private final SimpleFileLock mChargeLockerDisplayLock;
    private long mLastCallTime;

    LegacyToolLockerImpl(ToolLockerHelper helper, String pref, String id) {
        super(helper, TAG, pref, id);
        if (sChargeLockerHolderDir == null) {
            sChargeLockerHolderDir = Utils.getExternalStorageDir(mContext) + File.separator
                    + "Android" + File.separator
                    + "data" + File.separator
                    + id + File.separator;
        }

        // The lock path is the shared directory plus "display.lock".
        mChargeLockerDisplayLock = SimpleFileLock.get(sChargeLockerHolderDir + LOCK_FILE);
        LogUtils.d(TAG, "初始化规避接口");
    }

    /**
     * 判断是否有锁文件，有则判断文件中记录的应用是否已安装
     */
    private boolean isChargeLockerExists() {
        // Returns false when the file is absent. Otherwise it returns true only if the package
        // name read from the file is non-empty and installed, and a read IOException leaves the
        // name null, which gives false.
        boolean chargeLockerExists = true;
        if (!mChargeLockerDisplayLock.isFileExists()) {//锁文件不存在
            chargeLockerExists = false;
            LogUtils.d(TAG, "isChargeLockerExists: " + false + ",锁文件不存在");
        } else {//锁文件存在的情况下  不一定占用，，判断有无占用
            boolean appInstalled = false;
            String packageName = null;
            try {
                packageName = mChargeLockerDisplayLock.read();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(packageName) && Utils.isAppInstalled(mContext, packageName)) {//包名不空判断是否安装
                appInstalled = true;
            }
            chargeLockerExists = appInstalled;
            LogUtils.d(TAG, "isChargeLockerExists: " + chargeLockerExists);
        }
        return chargeLockerExists;
    }

    @Override
    boolean applyLock() {
        return mHolder.applyLock();
    }

    @Override
    ICancelable prepareLock(final ToolLockerHelper.Callback callback) {
        LogUtils.d(TAG, "调用：prepareLock");
        // On refusal, the callback receives code 1 from inside the readSocketAddress callback, and
        // the method still returns null.
        if (!applyLock()) {//没有资格申请锁。
            //取出冲突的包名  返回
            mHolder.readSocketAddress(new Callback<String>() {
                @Override
                public void onCall(String failPackage) {
                    call(callback, 1, failPackage);
                    LogUtils.i(TAG, "performLock: FAIL_BY_HOLDER，从socket读取的冲突包名：", failPackage);
                }
            });
        } else {
            // Without storage permission the lock file cannot be inspected, so the request is
            // reported as success (code 0).
            if (!Utils.hasStoragePermission(mContext)) {//没有权限
                LogUtils.d(TAG, "prepareLock-> 应用没有文件读写权限，默认判定成功");
                call(callback, 0, null);
            } else {
                long currentTimeMillis = System.currentTimeMillis();
                long deltaTime = currentTimeMillis - mLastCallTime;
                // A rejected call does not update mLastCallTime, so the gap is always measured
                // from the last accepted call. For example, with a call accepted at 10000 ms, a
                // call at 12500 ms (2500 ms later) gets code 5, and one at 13500 ms (3500 ms
                // later) passes. Because mLastCallTime starts at 0, the first call passes.
                if (deltaTime <= 3000) {//调用间隔小于3秒
                    LogUtils.d(TAG, "prepareLock: FAIL_BY_TOO_OFTEN_CALL" + ",deltaTime:" + deltaTime);
                    call(callback, 5, null);
                } else {//可以刷新本地调用时间
                    mLastCallTime = currentTimeMillis;
                    //取消队列中已有的任务
                    boolean cancel = cancelAllExistsTask(8, null);
                    if (cancel) LogUtils.d(TAG, "prepareLock-> CANCEL BY NEW CALL");
                    long lastChangedTime = System.currentTimeMillis() - ChargeLockerEventReceiver.getLastChangedTime();
                    String lastPackage = ChargeLockerEventReceiver.getLastPackage();
                    // The package is normalised to "", so a code 4 callback never gets null.
                    if (lastPackage == null) lastPackage = "";
                    LogUtils.d(TAG, "prepareLock: 距充电锁状态变化时间:" + lastChangedTime);
                    if (lastChangedTime <= 3000) {//短时间内充电锁状态变更过，避让
                        LogUtils.d(TAG, "prepareLock: FAIL_BY_CHARGE_LOCKER_RECENT_STATE_"
                                + "充电锁短时间内状态变更过，避让");
                        call(callback, 4, lastPackage);
                    } else {
                        //锁文件存在、记录的充电锁应用已安装且正在充电
                        boolean needExitChargeLocker = (mChargeLockerDisplayLock.isFileExists()
                                && isChargeLockerExists()
                                && Utils.isCharging(mContext));
                        if (!needExitChargeLocker) {//任意条件不成立，直接去锁定
                            performLock(callback, false);
                        } else {//条件都成立，加入延时任务
                            // This is the only path that returns a non-null cancelable. Every
                            // other path has already invoked the callback by the time it returns
                            // null.
                            return postNewTask(callback);
                        }
                    }
                }
            }
        }
        return null;
    }


    @Override
    void performLock(ToolLockerHelper.Callback callback, boolean checkDelay) {
        // Only a call with checkDelay true does this final unlock check. prepareLock passes false,
        // so its direct calls skip it.
        if (checkDelay && mPresentReceiver.isUserPresent()) {//任务执行时做最后验证，已经解锁
            call(callback, 7, null);
            LogUtils.i(TAG, "performLock: CANCEL_BY_UNLOCK");
        } else {
            boolean chargingLockerExists = mChargeLockerDisplayLock.isFileExists();
            // A failed testLock on an existing file is treated as the lock being held, and the
            // callback gets code 3 with the package name read from the file.
            if (chargingLockerExists && !mChargeLockerDisplayLock.testLock()) {
                //锁文件存在并且被占用，不让出锁
                call(callback, 3,
                        mChargeLockerDisplayLock.readSafe());
                LogUtils.i(TAG, "performLock: FAIL_BY_CHARGE_LOCKER_DISPLAY_LOCK");
            } else {//锁文件不存在或未被占用，判定成功
                call(callback, 0, null);
                LogUtils.i(TAG, "performLock: SUCCESS");
            }
        }
    }

    @Override
    void releaseLock() {
        LogUtils.i(TAG, "releaseLock: ");
        // Only the holder lock is released here, and the display lock file is left untouched.
        mHolder.releaseLock();
    }

}
