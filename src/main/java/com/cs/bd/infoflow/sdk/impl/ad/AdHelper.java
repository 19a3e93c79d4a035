package com.cs.bd.infoflow.sdk.impl.ad;

/** The host's ad wrapper, registered in Wrappers at set-up; nothing calls into it yet. */
public class AdHelper {
}
