// Stand-in for the MiPush SDK's MiPushMessage (com.xiaomi.mipush.sdk; no registry serves it): a
// push message and its content.
package com.xiaomi.mipush.sdk;

public class MiPushMessage {
    private final String content;

    public MiPushMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
