/*
 * Robolectric tests that drive NativeTencentIM (nt) as a page would, and compare it with
 * TXTencentIM (tx) where the two modules differ, over the IMServer that ImPage resets for each
 * test. Most nt methods answer through a JSCallback, which is read with call, code or a Calls
 * collector after the looper runs; tx create methods return their JSON directly. Create methods
 * hand out a createMessageId, which sendMessage, appendElem and the insert methods take back.
 * IMServer acts for the other users: it sends, reads, revokes and kicks, and records what each
 * user received.
 */
package com.tx.trtc;

import static com.tx.trtc.TestPage.idle;
import static com.tx.trtc.TestPage.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.Settings;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.imsdk.v2.IMServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** TencentIM (NativeTencentIM) driven as a page does, where it differs from TX-TencentIM, and the message jobs. */
@RunWith(RobolectricTestRunner.class)
public class NativeTencentIMTest extends ImPage {

    @Test
    public void connectionListenerHearsTheKickAndTheLoginStatusFollows() {
        // One collector is registered twice. Each registration answers once, but each connection
        // event arrives only once.
        TestPage.Calls connection = new TestPage.Calls();
        nt.addIMSDKListener(null, connection);
        nt.addIMSDKListener(null, connection);
        assertTrue(nt.initSDK(json("sdkAppId", 1400000001), null));
        // login goes through nt here, whereas the ImPage login helper signs in through tx.
        assertEquals(0, code(nt::login, "userId", "alice", "userSig", "sig-alice"));
        assertEquals("alice", call(nt::getLoginStatus).getString("loginUser"));
        IMServer.kickOffline("alice");
        idle();
        assertEquals(Arrays.asList("addIMSDKListener", "addIMSDKListener", "onConnecting", "onConnectSuccess", "onKickedOffline"), connection.types());
        // After the kick the status is 3, and the exact match shows that loginUser is no longer in
        // the reply.
        assertEquals(json("code", 0, "errMsg", "", "type", "getLoginStatus", "status", 3), call(nt::getLoginStatus));
        login("alice");
        assertEquals(json("code", 0, "errMsg", "", "type", "logout"), call(nt::logout));
        // Once the listener is removed it hears nothing from the second kick, so its last entry
        // stays the removal reply.
        nt.removeIMSDKListener(null, connection);
        login("alice");
        IMServer.kickOffline("alice");
        idle();
        assertEquals("removeIMSDKListener", connection.last().getString("type"));
    }

    @Test
    public void simpleAndAdvancedListenersHearWhatOthersSend() {
        aliceAndBob();
        TestPage.Calls simple = new TestPage.Calls();
        TestPage.Calls advanced = new TestPage.Calls();
        // The nt listener methods take the page's argument first, and null is accepted there.
        nt.addSimpleMsgListener(null, simple);
        nt.addAdvancedMsgListener(null, advanced);
        // IMServer.sendC2CText answers the msgId it gave the message, which is matched against
        // what the listener reports.
        String hello = IMServer.sendC2CText("bob", "alice", "hello");
        IMServer.sendC2CCustom("bob", "alice", "{\"k\":1}");
        joinBobsGroup();
        IMServer.sendGroupText("bob", "m", "hi all");
        idle();
        JSONObject text = simple.get("onRecvC2CTextMessage");
        assertEquals(Arrays.asList(hello, "Bob"), Arrays.asList(text.getString("msgId"), text.getJSONObject("sender").getString("nickName")));
        assertEquals("{\"k\":1}", simple.get("onRecvC2CCustomMessage").getString("customMsg"));
        JSONObject group = simple.get("onRecvGroupTextMessage");
        // Bob created group m, and his sender role in the group message is 400.
        assertEquals(Arrays.asList("m", 400), Arrays.asList(group.getString("groupId"), group.getJSONObject("sender").getIntValue("role")));
        // The advanced listener gets its registration reply first, then one onRecvNewMessage for
        // each of the three messages, C2C and group alike.
        assertEquals(Arrays.asList("addAdvancedMsgListener", "onRecvNewMessage", "onRecvNewMessage", "onRecvNewMessage"), advanced.types());
        assertEquals("hello", elem(((JSONObject) advanced.all.get(1)).getJSONObject("msg"), 0).getString("text"));

        // Both nt listeners are removed with null arguments, and tx registers its own simple
        // listener with only a callback.
        nt.removeSimpleMsgListener(null, null);
        nt.removeAdvancedMsgListener(null, null);
        TestPage.Calls txSimple = new TestPage.Calls();
        tx.addSimpleMsgListener(txSimple);
        IMServer.sendGroupCustom("bob", "m", "data");
        idle();
        JSONObject custom = txSimple.last();
        assertEquals(Arrays.asList("onRecvGroupCustomMessage", "bob", "data"),
                Arrays.asList(custom.getString("type"), custom.getJSONObject("sender").getString("userId"), custom.getString("customMsg")));
        // Neither nt collector grew after removal: 1 reply plus 3 messages gives 4 each.
        assertEquals(Arrays.asList(4, 4), Arrays.asList(simple.all.size(), advanced.all.size()));
    }

    @Test
    public void sendsTextAndCustomMessagesToAUserOrAGroup() {
        aliceAndBob();
        joinBobsGroup();
        assertEquals(0, code(nt::sendC2CTextMessage, "userId", "bob", "textMsg", "t"));
        assertEquals(0, code(nt::sendC2CCustomMessage, "userId", "bob", "customMsg", "c"));
        assertEquals("alice", call(nt::sendGroupTextMessage, "groupId", "m", "textMsg", "gt").getJSONObject("msg").getString("sender"));
        assertEquals(0, code(nt::sendGroupCustomMessage, "groupId", "m", "customMsg", "gc"));
        // IMServer files messages by conversation id, built as c2c_ plus the peer's user id or
        // group_ plus the group id.
        assertEquals(Arrays.asList("t", "c"), IMServer.received("bob", "c2c_alice"));
        assertEquals(Arrays.asList("gt", "gc"), IMServer.received("bob", "group_m"));
    }

    @Test
    public void createsMessagesAndSendsThemByTheirCreateMessageId() {
        aliceAndBob();
        TestPage.Calls created = new TestPage.Calls();
        // nt create methods answer through the callback in call order, so createMessageId(created,
        // i) picks the i-th creation.
        nt.createTextMessage(json("textMsg", "hi"), created);
        nt.createCustomMessage(json("customMsg", "c", "desc", "d"), created);
        nt.createLocationMessage(json("des", "here", "longitude", 1.5, "latitude", 2.5), created);
        nt.createFaceMessage(json("faceIndex", 3, "faceData", "f"), created);
        String text = createMessageId(created, 0);
        // appendElem adds the appended message's element to the first message; the custom one
        // becomes element 1 with data c.
        JSONObject appended = call(nt::appendElem, "createMessageId", text, "appendMessageId", createMessageId(created, 1));
        assertEquals("c", elem(appended.getJSONObject("msg"), 1).getString("data"));
        call(nt::appendElem, "createMessageId", text, "appendMessageId", createMessageId(created, 2));
        // With custom and location appended, the sent text message has elements of types 1, 2 and
        // 7 and status 2.
        JSONObject sent = call(nt::sendMessage, "createMessageId", text, "userId", "bob").getJSONObject("msg");
        assertEquals(Arrays.asList(2, 1, 2, 7), Arrays.asList(sent.getIntValue("status"), elem(sent, 0).getIntValue("elemType"),
                elem(sent, 1).getIntValue("elemType"), elem(sent, 2).getIntValue("elemType")));
        // The face message keeps faceIndex 3 as its first element's index.
        assertEquals(3, elem(call(nt::sendMessage, "createMessageId", createMessageId(created, 3), "userId", "bob").getJSONObject("msg"), 0).getIntValue("index"));
    }

    @Test
    public void createsEachKindAtOnceAndSendsEachKind() {
        aliceAndBob();
        // tx create methods return the message at once instead of answering a callback; a delta of
        // 0 requires latitude to be exactly 2.5.
        assertEquals(2.5, elem(tx.createLocationMessage(json("des", "x", "latitude", 2.5)), 0).getDoubleValue("latitude"), 0);
        assertEquals(4, elem(tx.createSoundMessage(json("path", "/s", "duration", 4)), 0).getIntValue("duration"));
        // The element types for text, file, video, image, custom and face are 1, 6, 5, 3, 2 and 8.
        assertEquals(Arrays.asList(1, 6, 5, 3, 2, 8), Arrays.asList(tx.createTextMessage(json("textMsg", "t")).getIntValue("elemType"),
                tx.createFileMessage(json("path", "/f", "fileName", "f.txt")).getIntValue("elemType"), tx.createVideoMessage(json("path", "/v")).getIntValue("elemType"),
                tx.createImageMessage(json("path", "/i")).getIntValue("elemType"), tx.createCustomMessage(json("customMsg", "x")).getIntValue("elemType"),
                tx.createFaceMessage(json()).getIntValue("elemType")));
        JSONObject at = tx.createTextAtMessage(json("textMsg", "@", "userIdList", list("all", "bob")));
        // The id all in userIdList is replaced by the at-all marker string, and other ids pass
        // through unchanged.
        assertEquals(list("__kImSDK_MesssageAtALL__", "bob"), at.getJSONArray("groupAtUserList"));
        joinBobsGroup();
        // A tx-created message goes to a group when sendMessage gets groupId instead of userId.
        assertEquals(0, code(tx::sendMessage, "createMessageId", at.getString("createMessageId"), "groupId", "m"));
        JSONObject atAll = call(nt::sendTextAtMessage, "groupId", "m", "textMsg", "@all", "userIdList", list("all")).getJSONObject("msg");
        assertEquals(list("__kImSDK_MesssageAtALL__"), atAll.getJSONArray("groupAtUserList"));
        // The location's des input comes back as desc in the element.
        assertEquals("here", elem(call(nt::sendLocationMessage, "userId", "bob", "des", "here").getJSONObject("msg"), 0).getString("desc"));
        assertEquals(8, call(nt::sendFaceMessage, "groupId", "m", "faceIndex", 1).getJSONObject("msg").getIntValue("elemType"));
    }

    @Test
    public void forwardsAndMergesSentMessages() {
        aliceAndBob();
        String one = sendText("bob", "one");
        String two = sendText("bob", "two");
        assertEquals("one", elem(tx.createForwardMessage(json("msgId", one)), 0).getString("text"));
        // An unknown msgId makes createForwardMessage return null.
        assertNull(tx.createForwardMessage(json("msgId", "nope")));
        JSONObject merger = tx.createMergerMessage(json("msgIdList", list(one, two), "title", "chat"));
        String mergerId = msgId(call(nt::sendMessage, "createMessageId", merger.getString("createMessageId"), "userId", "bob"));
        // downloadMergerMessage answers the merged messages in the order they were listed.
        assertEquals(Arrays.asList(one, two), ids(call(nt::downloadMergerMessage, "msgId", mergerId)));
        TestPage.Calls forwarded = new TestPage.Calls();
        nt.createForwardMessage(json("msgId", mergerId), forwarded);
        // A forwarded merger is still a merger, with element type 10.
        assertEquals(10, call(nt::sendMessage, "createMessageId", forwarded.last().getString("createMessageId"), "userId", "bob").getJSONObject("msg").getIntValue("elemType"));
    }

    @Test
    public void pagesHistoryModifiesAndRevokesMessages() {
        aliceAndBob();
        TestPage.Calls advanced = new TestPage.Calls();
        tx.addAdvancedMsgListener(advanced);
        String one = sendText("bob", "one");
        String two = sendText("bob", "two");
        String three = IMServer.sendC2CText("bob", "alice", "three");
        // History comes newest first: count 2 gives three and two, the last received and the last
        // sent.
        assertEquals(Arrays.asList(three, two), ids(call(nt::getC2CHistoryMessageList, "userId", "bob", "count", 2)));
        // lastMsgId pages on from two, so only one remains, although count 9 allows more.
        assertEquals(Arrays.asList(one), ids(call(nt::getC2CHistoryMessageList, "userId", "bob", "count", 9, "lastMsgId", two)));
        JSONObject modified = call(nt::modifyMessage, "msgId", one, "text", "ONE", "cloudCustomData", "x");
        assertEquals(Arrays.asList(0, "ONE", "x"), Arrays.asList(modified.getIntValue("code"), elem(modified.getJSONObject("msg"), 0).getString("text"),
                modified.getJSONObject("msg").getString("cloudCustomData")));
        assertEquals(0, code(nt::revokeMessage, "msgId", one));
        // Modifying a revoked message fails with 6017, and the reply still carries the message.
        JSONObject refused = call(nt::modifyMessage, "msgId", one, "text", "again");
        assertEquals(Arrays.asList(6017, one), Arrays.asList(refused.getIntValue("code"), refused.getJSONObject("msg").getString("msgId")));
        IMServer.revokeMessage("bob", three);
        idle();
        assertEquals(three, advanced.get("onRecvMessageRevoked").getString("msgId"));
        // After the clock moves 121 seconds, revoking two answers 20016, whereas revoking one
        // earlier answered 0.
        TestPage.pass(121_000);
        assertEquals(20016, code(nt::revokeMessage, "msgId", two));
        joinBobsGroup();
        String group = IMServer.sendGroupText("bob", "m", "g1");
        assertEquals(Arrays.asList(group), ids(call(nt::getGroupHistoryMessageList, "groupId", "m", "count", 9)));
    }

    @Test
    public void findsAndSearchesMessages() {
        aliceAndBob();
        String two = sendText("bob", "two");
        String three = sendText("bob", "three");
        // findMessages skips ids it does not know, so the list holds two alone.
        assertEquals(Arrays.asList(two), ids(call(nt::findMessages, "msgIdList", list(two, "nope"))));
        JSONObject found = call(nt::searchLocalMessages, "keywordList", list("two"));
        assertEquals(1, found.getIntValue("totalCount"));
        assertEquals("c2c_bob", found.getJSONArray("messageSearchResultItems").getJSONObject(0).getString("conversationId"));
        // Both two and three contain t; with a page size of 1, page index 1 holds three.
        JSONObject page = call(nt::searchLocalMessages, "keywordList", list("t"), "pageSize", 1, "pageIndex", 1).getJSONArray("messageSearchResultItems").getJSONObject(0);
        assertEquals(Arrays.asList(three), ids(page));
    }

    @Test
    public void insertsMessagesIntoLocalStorageAndAnswersTheirIds() {
        aliceAndBob();
        TestPage.Calls inserted = new TestPage.Calls();
        String imported = tx.createTextMessage(json("textMsg", "imported")).getString("createMessageId");
        // The new msgId is returned at once and also answered through the callback, with status 5.
        String id = nt.insertC2CMessageToLocalStorage(json("createMessageId", imported, "userId", "bob", "sender", "bob"), inserted);
        idle();
        assertEquals(Arrays.asList(id, 5), Arrays.asList(inserted.last().getJSONObject("msg").getString("msgId"), inserted.last().getJSONObject("msg").getIntValue("status")));
        // An unknown createMessageId returns an empty id, and the callback gets code -1.
        assertEquals("", tx.insertC2CMessageToLocalStorage(json("createMessageId", "nope"), inserted));
        assertEquals(-1, inserted.last().getIntValue("code"));
        joinBobsGroup();
        String note = tx.createCustomMessage(json("customMsg", "note")).getString("createMessageId");
        // The callback may be null, and the inserted group message still shows in the group's
        // history.
        String groupId = tx.insertGroupMessageToLocalStorage(json("createMessageId", note, "groupId", "m", "sender", "alice"), null);
        assertEquals(Arrays.asList(groupId), ids(call(nt::getGroupHistoryMessageList, "groupId", "m", "count", 9)));
    }

    @Test
    public void deletesRemovesAndClearsMessages() {
        aliceAndBob();
        String one = sendText("bob", "one");
        String two = sendText("bob", "two");
        String three = sendText("bob", "three");
        // deleteMessageFromLocalStorage and deleteMessages both take messages out of history,
        // leaving only one.
        assertEquals(0, code(nt::deleteMessageFromLocalStorage, "msgId", two));
        assertEquals(0, code(nt::deleteMessages, "msgIdList", list(three)));
        assertEquals(Arrays.asList(one), ids(call(nt::getC2CHistoryMessageList, "userId", "bob", "count", 9)));
        assertEquals(0, code(nt::removeMessages, "msgIdList", list(one)));
        // Once one has been removed with removeMessages, revoking it answers -1.
        assertEquals(-1, code(nt::revokeMessage, "msgId", one));
        assertEquals(0, code(nt::clearC2CHistoryMessage, "userId", "bob"));
        assertEquals(0, call(nt::getC2CHistoryMessageList, "userId", "bob", "count", 9).getJSONArray("messageList").size());
        joinBobsGroup();
        IMServer.sendGroupText("bob", "m", "g1");
        assertEquals(0, code(nt::clearGroupHistoryMessage, "groupId", "m"));
        assertEquals(0, call(nt::getGroupHistoryMessageList, "groupId", "m", "count", 9).getJSONArray("messageList").size());
    }

    @Test
    public void keepsConversationsWithUnreadCountsDraftsAndPins() {
        aliceAndBob();
        IMServer.setProfile("carol", "Carol", "", 0);
        TestPage.Calls conversations = new TestPage.Calls();
        nt.addConversationListener(null, conversations);
        IMServer.sendC2CText("bob", "alice", "a");
        IMServer.sendC2CText("bob", "alice", "b");
        IMServer.sendC2CText("carol", "alice", "c");
        idle();
        // Bob's second message changes his existing conversation, so one onConversationChanged
        // falls between the two onNewConversation events.
        assertEquals(Arrays.asList("addConversationListener", "onNewConversation", "onConversationChanged", "onNewConversation"), conversations.types());
        assertEquals(3, call(nt::getTotalUnreadMessageCount).getIntValue("unreadCount"));
        assertEquals(3, call((o, c) -> tx.getTotalUnreadMessageCount(c)).getIntValue("unreadCount"));
        // Carol's message is newest, so her conversation comes first and bob's is at index 1.
        JSONObject bob = call(nt::getConversationList, "count", 10).getJSONArray("conversationList").getJSONObject(1);
        assertEquals(json("conversationId", "c2c_bob", "showName", "Bob", "unreadCount", 2), pick(bob, "conversationId", "showName", "unreadCount"));
        assertEquals("b", elem(bob.getJSONObject("lastMessage"), 0).getString("text"));
        assertEquals(0, code(nt::markC2CMessageAsRead, "userId", "bob"));
        // Reading bob's two messages leaves carol's one unread: 3 - 2 = 1.
        assertEquals(1, call(nt::getTotalUnreadMessageCount).getIntValue("unreadCount"));

        assertEquals(0, code(nt::setConversationDraft, "conversationId", "c2c_bob", "draftText", "later"));
        assertEquals(0, code(nt::pinConversation, "conversationId", "c2c_bob", "isPinned", true));
        // Pinning puts bob's conversation ahead of carol's newer one, so a page of 1 holds bob and
        // nextSeq continues to carol.
        JSONObject pinned = call(nt::getConversationList, "count", 1);
        assertEquals(json("conversationId", "c2c_bob", "draftText", "later", "isPinned", true),
                pick(pinned.getJSONArray("conversationList").getJSONObject(0), "conversationId", "draftText", "isPinned"));
        assertEquals("c2c_carol", call(nt::getConversationList, "count", 1, "nextSeq", pinned.getLongValue("nextSeq")).getJSONArray("conversationList").getJSONObject(0).getString("conversationId"));
        assertEquals(0, code(nt::deleteConversation, "conversationId", "c2c_carol"));
        assertEquals(1, call(nt::getConversationList, "count", 10).getJSONArray("conversationList").size());
        assertTrue(call(nt::getConversation, "conversationId", "c2c_bob").getJSONObject("conversation").getBooleanValue("isPinned"));
        nt.removeConversationListener(null, null);
        TestPage.Calls txConversations = new TestPage.Calls();
        // tx takes its conversation listener as a callback only; carol's message after her
        // conversation was deleted creates the conversation again.
        tx.setConversationListener(txConversations);
        IMServer.sendC2CText("carol", "alice", "d");
        idle();
        assertEquals(Arrays.asList("onNewConversation"), txConversations.types());
    }

    @Test
    public void tellsAndReadsReceipts() {
        aliceAndBob();
        TestPage.Calls advanced = new TestPage.Calls();
        tx.addAdvancedMsgListener(advanced);
        String mine = sendText("bob", "seen?");
        // Bob reads alice's message and also marks the chat read, giving one message receipt and
        // one C2C read receipt.
        IMServer.readMessage("bob", mine);
        IMServer.markC2CMessageAsRead("bob", "alice");
        String fromBob = IMServer.sendC2CText("bob", "alice", "a");
        idle();
        assertEquals("bob", advanced.get("onRecvMessageReadReceipts").getJSONArray("receiptList").getJSONObject(0).getString("userId"));
        assertTrue(advanced.get("onRecvC2CReadReceipt").getJSONArray("receiptList").getJSONObject(0).getBooleanValue("isPeerRead"));
        assertTrue(call(nt::getMessageReadReceipts, "msgIdList", list(mine)).getJSONArray("receiptList").getJSONObject(0).getBooleanValue("isPeerRead"));
        // Sending receipts for bob's message answers a success reply with no further fields.
        assertEquals(json("code", 0, "errMsg", "", "type", "sendMessageReadReceipts"), call(nt::sendMessageReadReceipts, "msgIdList", list(fromBob)));

        joinBobsGroup();
        String groupMessage = msgId(call(nt::sendGroupTextMessage, "groupId", "m", "textMsg", "all read?"));
        IMServer.readMessage("bob", groupMessage);
        JSONObject groupReceipt = call(nt::getMessageReadReceipts, "msgIdList", list(groupMessage)).getJSONArray("receiptList").getJSONObject(0);
        // Bob is the only other member of m, so his read makes readCount 1 and unreadCount 0.
        assertEquals(Arrays.asList(1, 0), Arrays.asList(groupReceipt.getIntValue("readCount"), groupReceipt.getIntValue("unreadCount")));
        assertEquals(0, code(nt::markGroupMessageAsRead, "groupId", "m"));
    }

    @Test
    public void receiveOptionsSilenceAUserAndAGroup() {
        login("alice");
        IMServer.setProfile("carol", "Carol", "", 0);
        TestPage.Calls advanced = new TestPage.Calls();
        tx.addAdvancedMsgListener(advanced);
        // opt 1 is set for carol here and for group m below, and bob keeps the default.
        assertEquals(0, code(nt::setC2CReceiveMessageOpt, "userIdList", list("carol"), "opt", 1));
        assertEquals(1, call(nt::getC2CReceiveMessageOpt, "userIdList", list("carol")).getJSONArray("optList").getJSONObject(0).getIntValue("opt"));
        joinBobsGroup();
        assertEquals(0, code(nt::setGroupReceiveMessageOpt, "groupId", "m", "opt", 1));
        IMServer.sendC2CText("carol", "alice", "muted");
        IMServer.sendGroupText("bob", "m", "muted too");
        IMServer.sendC2CText("bob", "alice", "heard");
        idle();
        // Only bob's message arrives, and tx's advanced listener gave no registration reply,
        // unlike nt's.
        assertEquals(Arrays.asList("onRecvNewMessage"), advanced.types());
        assertEquals("heard", elem(advanced.last().getJSONObject("msg"), 0).getString("text"));
    }

    @Test
    public void sendsMediaAndAnswersItsUrls() throws Exception {
        List<String> media = sendMedia();
        JSONArray images = call(nt::getImageUrl, "msgId", media.get(0)).getJSONArray("imageList");
        // The image message offers three images; the second is as wide as the 4-pixel picture.
        assertEquals(Arrays.asList(3, 4), Arrays.asList(images.size(), images.getJSONObject(1).getIntValue("width")));
        assertTrue(images.getJSONObject(0).getString("url").startsWith("imfile://"));
        assertTrue(call(nt::getSoundUrl, "msgId", media.get(1)).getString("url").startsWith("imfile://"));
        assertTrue(call(nt::getVideoUrl, "msgId", media.get(2)).getString("url").startsWith("imfile://"));
        assertTrue(call(tx::getFileUrl, "msgId", media.get(3)).getString("url").startsWith("imfile://"));
        // Asking the image message for a sound url answers -1.
        assertEquals(-1, code(nt::getSoundUrl, "msgId", media.get(0)));
    }

    @Test
    public void downloadsMediaThroughSuccessErrorAndProgress() throws Exception {
        List<String> media = sendMedia();
        File dir = page.activity.getCacheDir();
        TestPage.Calls success = new TestPage.Calls();
        TestPage.Calls error = new TestPage.Calls();
        TestPage.Calls progress = new TestPage.Calls();
        File copy = new File(dir, "copies/picture.png");
        // The copy goes into a folder that does not exist yet, so the image download has to create
        // it.
        nt.downloadImage(json("msgId", media.get(0), "imageType", 1, "path", copy.getPath()), success, error, progress);
        nt.downloadSound(json("msgId", media.get(1), "path", new File(dir, "sound").getPath()), success, error, progress);
        tx.downloadVideo(json("msgId", media.get(2), "path", new File(dir, "video").getPath()), success, error, progress);
        tx.downloadFile(json("msgId", media.get(3), "path", new File(dir, "file").getPath()), success, error, progress);
        idle();
        assertEquals(Arrays.asList("downloadImage", "downloadSound", "downloadVideo", "downloadFile"), success.types());
        assertEquals(copy.getPath(), success.get("downloadImage").getString("path"));
        assertTrue(Arrays.equals(Files.readAllBytes(new File(dir, "picture.png").toPath()), Files.readAllBytes(copy.toPath())));
        assertEquals("note", new String(Files.readAllBytes(new File(dir, "file").toPath())));
        // totalSize is 4, the byte length of note.
        assertEquals(4, progress.get("downloadFile").getIntValue("totalSize"));
        // imageType 7 answers -1 and a sound path that is a directory answers 6022; neither adds a
        // success.
        nt.downloadImage(json("msgId", media.get(0), "imageType", 7), success, error, progress);
        nt.downloadSound(json("msgId", media.get(1), "path", dir.getPath()), success, error, progress);
        idle();
        assertEquals(Arrays.asList(-1, 6022), Arrays.asList(error.get("downloadImage").getIntValue("code"), error.get("downloadSound").getIntValue("code")));
        assertEquals(4, success.all.size());
    }

    @Test
    public void theOverlayScreenIsAskedForFromAndroidMOn() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is static, so the test sets N and restores the old value in finally to keep
        // later tests unaffected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N);
        try {
            TestPage.Calls overlay = new TestPage.Calls();
            nt.requestOverlay(overlay);
            assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(page.activity).getNextStartedActivityForResult().intent.getAction());
            // A cancelled result under OVERLAY_PERMISSION_REQ_CODE answers requestOverlay with
            // code -1.
            nt.onActivityResult(NativeTencentIM.OVERLAY_PERMISSION_REQ_CODE, Activity.RESULT_CANCELED, null);
            assertEquals(json("type", "requestOverlay", "code", -1), overlay.last());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    /** Signs in as alice and sends bob a picture, a sound, a video and a file; answers their msgIds. */
    private List<String> sendMedia() throws Exception {
        aliceAndBob();
        File dir = page.activity.getCacheDir();
        // A 4 × 3 PNG gives the image message a real picture, and one note.txt serves as the
        // sound, the video and the file.
        File picture = new File(dir, "picture.png");
        try (OutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String note = new File(dir, "note.txt").getPath();
        Files.write(new File(note).toPath(), "note".getBytes());
        return Arrays.asList(msgId(call(nt::sendImageMessage, "userId", "bob", "path", picture.getPath())),
                msgId(call(nt::sendSoundMessage, "userId", "bob", "path", note, "duration", 2)),
                msgId(call(nt::sendVideoMessage, "userId", "bob", "path", note, "type", "mp4")),
                msgId(call(nt::sendFileMessage, "userId", "bob", "path", note, "fileName", "note.txt")));
    }

    /**
     * The msgId of the sent message in a send reply.
     */
    private static String msgId(JSONObject reply) {
        return reply.getJSONObject("msg").getString("msgId");
    }

    /**
     * Relies on the collector holding only create replies, in call order.
     */
    private static String createMessageId(TestPage.Calls created, int index) {
        return ((JSONObject) created.all.get(index)).getString("createMessageId");
    }

    /**
     * Collects the msgIds of a reply's messageList in list order.
     */
    private static List<String> ids(JSONObject reply) {
        List<String> ids = new ArrayList<>();
        for (Object message : reply.getJSONArray("messageList")) {
            ids.add(((JSONObject) message).getString("msgId"));
        }
        return ids;
    }

    /**
     * The element at the given index in a message's elemList.
     */
    private static JSONObject elem(JSONObject message, int index) {
        return message.getJSONArray("elemList").getJSONObject(index);
    }
}
