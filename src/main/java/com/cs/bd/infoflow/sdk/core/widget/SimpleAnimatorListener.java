/*
 * A concrete form of AnimatorListenerAdapter whose callbacks all do nothing.
 */
package com.cs.bd.infoflow.sdk.core.widget;

import android.animation.AnimatorListenerAdapter;

public class SimpleAnimatorListener extends AnimatorListenerAdapter {
}
