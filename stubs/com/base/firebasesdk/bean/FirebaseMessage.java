// Stand-in for the maker's Firebase push SDK (com.base.firebasesdk): a push message.
package com.base.firebasesdk.bean;

public class FirebaseMessage {
    public final String title, body;

    public FirebaseMessage(String title, String body) {
        this.title = title;
        this.body = body;
    }

    @Override
    public String toString() {
        return "FirebaseMessage{title=" + title + ", body=" + body + "}";
    }
}
