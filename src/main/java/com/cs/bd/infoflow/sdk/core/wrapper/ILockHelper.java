/*
 * Decides from a LockFile whether the info flow may be shown.
 */
package com.cs.bd.infoflow.sdk.core.wrapper;

import com.cs.bd.infoflow.sdk.core.helper.LockFile;

public interface ILockHelper {
    boolean checkCanShow(LockFile lockFile);
}
