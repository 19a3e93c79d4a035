/*
 * Interface with no methods. Wrappers can still store an implementation under it.
 */
package com.cs.bd.infoflow.sdk.core.wrapper;

public interface IActivityAvoidHelper {
}
