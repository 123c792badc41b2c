// Stand-in for the MiPush SDK's MiPushCommandMessage (com.xiaomi.mipush.sdk; no registry serves
// it): the result of a command such as "register".
package com.xiaomi.mipush.sdk;

public class MiPushCommandMessage {
    private final String command;
    private final long resultCode;

    public MiPushCommandMessage(String command, long resultCode) {
        this.command = command;
        this.resultCode = resultCode;
    }

    public String getCommand() {
        return command;
    }

    public long getResultCode() {
        return resultCode;
    }
}
