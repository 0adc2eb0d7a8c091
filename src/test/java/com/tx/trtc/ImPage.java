package com.tx.trtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.imsdk.v2.IMServer;

import java.util.function.BiConsumer;

/** Both IM modules on one page, over a fresh IM stand-in; a call's reply is read once the main looper ran. */
abstract class ImPage {
    final TestPage page;
    final TXTencentIM tx;
    final NativeTencentIM nt;

    ImPage() {
        // Reset first so that users, profiles and groups from an earlier test do not leak into
        // this one.
        IMServer.reset();
        page = new TestPage();
        tx = page.module(new TXTencentIM());
        nt = page.module(new NativeTencentIM());
    }

    /**
     * Replies arrive after the main looper runs, so idle() comes before reading the last one.
     */
    static JSONObject call(BiConsumer<JSONObject, JSCallback> method, Object... keysAndValues) {
        TestPage.Calls reply = new TestPage.Calls();
        method.accept(TestPage.json(keysAndValues), reply);
        TestPage.idle();
        return reply.last();
    }

    static int code(BiConsumer<JSONObject, JSCallback> method, Object... keysAndValues) {
        // getIntValue reads a missing code as 0, which here counts as success.
        return call(method, keysAndValues).getIntValue("code");
    }

    static JSONArray list(Object... items) {
        JSONArray array = new JSONArray();
        for (Object item : items) {
            array.add(item);
        }
        return array;
    }

    /** The values of some keys only. */
    static JSONObject pick(JSONObject json, String... keys) {
        JSONObject picked = new JSONObject();
        for (String key : keys) {
            picked.put(key, json.get(key));
        }
        return picked;
    }

    void login(String userId) {
        // initSDK answers directly; the login reply then comes through the callback.
        assertTrue(tx.initSDK(TestPage.json("sdkAppId", 1400000001), null));
        // Each user gets their own sig, e.g. "sig-alice" for alice.
        JSONObject reply = call(tx::login, "userId", userId, "userSig", "sig-" + userId);
        assertEquals("loginTxIm", reply.getString("type"));
        assertEquals(0, reply.getIntValue("code"));
    }

    /** Alice signs in; bob is known as Bob. */
    void aliceAndBob() {
        login("alice");
        IMServer.setProfile("bob", "Bob", "", 0);
    }

    /** Bob's meeting group m, which the signed-in user joins. */
    void joinBobsGroup() {
        IMServer.createGroup("bob", "Meeting", "m", "M");
        // The join goes through nt while login went through tx, and it must still answer code 0.
        assertEquals(0, code(nt::joinGroup, "groupId", "m"));
    }

    /** A message sent by the signed-in user; answers its msgId. */
    String sendText(String userId, String text) {
        JSONObject reply = call(tx::sendC2CTextMessage, "userId", userId, "textMsg", text);
        assertEquals(0, reply.getIntValue("code"));
        return reply.getJSONObject("msg").getString("msgId");
    }
}
