package com.calvania.mysecurityV2;

import static org.junit.Assert.*;

import com.calvania.mysecurityV2.settings.HomeSysSettings;

import org.junit.Test;

public class PushTest extends AppTestBase {

    @Test
    public void registration() throws Exception {
        signIn(USER0, PWD0, true, 1);
        waitUntil("token", () -> !cloud.pushTokens(USER0).isEmpty());
        System.out.println("TOKENS " + cloud.pushTokens(USER0) + " " + HomeSysSettings.getRegistrationId(app));
        waitUntil("xmpp", () -> cloud.xmppConnections(USER0) > 0);
        System.out.println("XMPP " + cloud.xmppConnections(USER0));
    }
}
