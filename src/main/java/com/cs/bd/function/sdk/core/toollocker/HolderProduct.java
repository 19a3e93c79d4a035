/*
 * Describes a target app by package name and an inclusive version range, and tests whether a given
 * package and version fall inside it. produce maps a HolderProductType to one of four preset
 * subclasses, and each subclass constructor fixes its package name and range. check returns false
 * only when the package matches ignoring case and the version lies within the range, and as a side
 * effect it stores that version in mTagVersionCode.
 */
package com.cs.bd.function.sdk.core.toollocker;

import android.text.TextUtils;

import com.cs.bd.function.sdk.core.util.LogUtils;
import com.cs.bd.function.sdk.core.util.Utils;

/**
 * 目标对象
 */

public class HolderProduct {

    public static final String TAG = "HolderProduct";

    //包名
    public String mPackageName;
    //指定版本
    public int mTagVersionCode;
    //支持最小起始版本
    public int mMinVersionCode;
    //支持最大终结版本
    public int mMaxVersionCode;

    //包名和版本都匹配时记录版本并返回false，否则返回true
    public boolean check(String packageName, int tagVersionCode) {
        LogUtils.i(TAG, "check==>版本号检查:[目标" + tagVersionCode + "" + mMaxVersionCode + "" + mMinVersionCode + "]");
        // A null or empty name on either side counts as a mismatch, so a product whose package
        // name is empty never matches anything.
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(mPackageName)) {
            return true;
        } else if (!mPackageName.equalsIgnoreCase(packageName)) {
            return true;
        } else if (mMaxVersionCode < tagVersionCode || mMinVersionCode > tagVersionCode) {
            return true;
        }
        // This field is written only on a match, so a later mismatching call leaves the last
        // matched version in place.
        mTagVersionCode = tagVersionCode;
        return false;
    }

    public static HolderProduct produce(HolderProductType type) {

        HolderProduct product;
        // A null type falls back to Msm, and so does the default branch of the switch.
        if (type == null) {
            product = new Msm();
        } else {
            switch (type) {
                case Boost:
                    product = new Boost();
                    break;

                case Alock:
                    product = new Alock();
                    break;

                case Keyboard:
                    product = new Keyboard();
                    break;

                case Msm:
                    product = new Msm();
                    break;

                default:
                    product = new Msm();
                    break;
            }
        }

        return product;
    }

    /**
     * The int values 0..3 are only exposed through getValue; produce switches on the constants
     * themselves, not on these numbers.
     */
    public enum HolderProductType {

        Boost(0),

        Alock(1),

        Keyboard(2),

        Msm(3);


        private int mValue;

        HolderProductType(int value) {
            mValue = value;
        }

        public final int getValue() {
            return mValue;
        }
    }

    public static class Boost extends HolderProduct {

        public Boost() {
            // mTagVersionCode stays 0 here and is only set by a successful check.
            mPackageName = Utils.decode("");
            mMinVersionCode = 59;
            mMaxVersionCode = 64;
        }
    }

    public static class Alock extends HolderProduct {

        public Alock() {
            mPackageName = Utils.decode("");
            mMinVersionCode = 33;
            mMaxVersionCode = 41;
        }

    }

    public static class Keyboard extends HolderProduct {
        public Keyboard() {
            mPackageName = Utils.decode("");
            mMinVersionCode = 228;
            mMaxVersionCode = 235;
        }
    }

    public static class Msm extends HolderProduct {
        public Msm() {
            mPackageName = Utils.decode("");
            mMinVersionCode = 319;
            mMaxVersionCode = 326;
        }
    }

}
