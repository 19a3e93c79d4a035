/*
 * Forwards the outcome of a Facebook app invite dialog to an optional FacebookInviteCallback and
 * reports each outcome through Protocol104T574 as a facebook_invite event. The report is sent
 * first, even when there is no callback, using "1" for success, "3" for cancel and "0" for error.
 */
package com.zaltanex.gamesdk.facebook;

import com.facebook.g;
import com.facebook.i;
import com.facebook.share.widget.AppInviteDialog;
import com.zaltanex.gamesdk.GameSdkApi;
import com.zaltanex.gamesdk.PrintLog;
import com.zaltanex.gamesdk.facebook.callback.FacebookInviteCallback;
import com.zaltanex.gamesdk.statistics.Protocol104T574;

final class FacebookInviteResultListener implements g<AppInviteDialog.Result> {

    /**
     * May be null; every handler checks before calling it.
     */
    final FacebookInviteCallback facebookInviteCallback;

    FacebookInviteResultListener(FacebookInviteCallback facebookInviteCallback) {
        this.facebookInviteCallback = facebookInviteCallback;
    }

    @Override
    public final void onSuccess(AppInviteDialog.Result result) {
        Protocol104T574.upload(GameSdkApi.sContext,
                Protocol104T574.Type.facebook_invite, "1");
        if (this.facebookInviteCallback != null) {
            this.facebookInviteCallback.onSuccess(result);
        }
    }

    @Override
    public final void onCancel() {
        Protocol104T574.upload(GameSdkApi.sContext,
                Protocol104T574.Type.facebook_invite, "3");
        if (this.facebookInviteCallback != null) {
            this.facebookInviteCallback.onCancel();
        }
    }

    @Override
    public final void onError(i error) {
        Protocol104T574.upload(GameSdkApi.sContext,
                Protocol104T574.Type.facebook_invite, "0");
        // The error's message is both logged and handed to onFailure, which receives a string
        // rather than the error object.
        PrintLog.d("facebook", "Facebook share error: " + error.getMessage());
        if (this.facebookInviteCallback != null) {
            this.facebookInviteCallback.onFailure(error.getMessage());
        }
    }
}
