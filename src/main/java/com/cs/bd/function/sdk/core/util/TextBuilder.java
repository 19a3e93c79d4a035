/*
 * Collects text in one StringBuilder. append writes each part in order and recurses into nested
 * Object arrays. toString returns everything appended so far. setEmptyAsNullEnable changes how
 * later appends render empty text.
 */
package com.cs.bd.function.sdk.core.util;

/**
 * 拼接日志文本：按顺序写入各部分，数组逐个展开
 */
public class TextBuilder {

    private final StringBuilder mBuilder = new StringBuilder();
    private boolean mEmptyAsNull;

    public TextBuilder setEmptyAsNullEnable(boolean enable) {
        mEmptyAsNull = enable;
        return this;
    }

    public TextBuilder append(Object... parts) {
        if (parts == null) {
            mBuilder.append("null");
            return this;
        }
        for (Object part : parts) {
            if (part instanceof Object[]) {
                append((Object[]) part);
            } else if (mEmptyAsNull && part instanceof CharSequence && ((CharSequence) part).length() == 0) {
                mBuilder.append("null");
            } else {
                mBuilder.append(part);
            }
        }
        return this;
    }

    @Override
    public String toString() {
        return mBuilder.toString();
    }
}
