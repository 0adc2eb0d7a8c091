package com.tx.trtc;

import static com.tx.trtc.TestPage.idle;
import static com.tx.trtc.TestPage.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.imsdk.v2.IMServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.stream.Collectors;

/** TencentIM (NativeTencentIM) driven as a page does, where it differs from TX-TencentIM, and the message jobs. */
@RunWith(RobolectricTestRunner.class)
public class NativeTencentIMTest extends ImPage {

    @Test
    public void simpleAndAdvancedListenersHearWhatOthersSend() {
        login("alice");
        IMServer.setProfile("bob", "Bob", "", 0);
        TestPage.Calls simple = new TestPage.Calls();
        TestPage.Calls advanced = new TestPage.Calls();
        nt.addSimpleMsgListener(null, simple);
        nt.addAdvancedMsgListener(null, advanced);
        assertEquals(Arrays.asList("addSimpleMsgListener"), simple.types());
        String hello = IMServer.sendC2CText("bob", "alice", "hello");
        IMServer.sendC2CCustom("bob", "alice", "{\"k\":1}");
        IMServer.createGroup("bob", "Meeting", "m", "M");
        call(nt::joinGroup, "groupId", "m");
        IMServer.sendGroupText("bob", "m", "hi all");
        idle();
        JSONObject text = simple.get("onRecvC2CTextMessage");
        assertEquals(hello, text.getString("msgId"));
        assertEquals("Bob", text.getJSONObject("sender").getString("nickName"));
        assertEquals("{\"k\":1}", simple.get("onRecvC2CCustomMessage").getString("customMsg"));
        JSONObject group = simple.get("onRecvGroupTextMessage");
        assertEquals("m", group.getString("groupId"));
        assertEquals(400, group.getJSONObject("sender").getIntValue("role"));
        assertEquals(Arrays.asList("addAdvancedMsgListener", "onRecvNewMessage", "onRecvNewMessage", "onRecvNewMessage"), advanced.types());
        assertEquals("hello", ((JSONObject) advanced.all.get(1)).getJSONObject("msg").getJSONArray("elemList").getJSONObject(0).getString("text"));

        nt.removeSimpleMsgListener(null, null);
        nt.removeAdvancedMsgListener(null, null);
        TestPage.Calls tx2 = new TestPage.Calls();
        tx.addSimpleMsgListener(tx2);
        IMServer.sendGroupCustom("bob", "m", "data");
        IMServer.sendC2CText("bob", "alice", "again");
        idle();
        assertEquals(Arrays.asList("onRecvGroupCustomMessage", "onRecvC2CTextMessage"), tx2.types());
        assertEquals("bob", tx2.last().getJSONObject("sender").getString("userId"));
        assertEquals(4, advanced.all.size());
        assertEquals(4, simple.all.size());

        assertEquals(0, code(nt::sendC2CCustomMessage, "userId", "bob", "customMsg", "c"));
        assertEquals("alice", call(nt::sendGroupTextMessage, "groupId", "m", "textMsg", "t").getJSONObject("msg").getString("sender"));
        assertEquals(0, code(nt::sendGroupCustomMessage, "groupId", "m", "customMsg", "c"));
        assertEquals(70107, code(nt::sendC2CTextMessage, "userId", "nobody", "textMsg", "t"));
        IMServer.createGroup("bob", "Meeting", "other", "O");
        assertEquals(10007, code(nt::sendGroupTextMessage, "groupId", "other", "textMsg", "t"));
    }

    @Test
    public void createsEveryMessageKindAndSendsItByItsCreateMessageId() throws Exception {
        login("alice");
        IMServer.setProfile("bob", "Bob", "", 0);
        TestPage.Calls created = new TestPage.Calls();
        nt.createTextMessage(json("textMsg", "hi"), created);
        nt.createCustomMessage(json("customMsg", "c", "desc", "d"), created);
        nt.createLocationMessage(json("des", "here", "longitude", 1.5, "latitude", 2.5), created);
        nt.createFaceMessage(json("faceIndex", 3, "faceData", "f"), created);
        String text = ((JSONObject) created.all.get(0)).getString("createMessageId");
        JSONObject appended = call(nt::appendElem, "createMessageId", text, "appendMessageId", ((JSONObject) created.all.get(1)).getString("createMessageId"));
        call(nt::appendElem, "createMessageId", text, "appendMessageId", ((JSONObject) created.all.get(2)).getString("createMessageId"));
        assertEquals("c", appended.getJSONObject("msg").getJSONArray("elemList").getJSONObject(1).getString("data"));
        JSONObject sent = call(nt::sendMessage, "createMessageId", text, "userId", "bob").getJSONObject("msg");
        assertEquals(2, sent.getIntValue("status"));
        assertEquals(Arrays.asList(1, 2, 7), Arrays.asList(elemType(sent, 0), elemType(sent, 1), elemType(sent, 2)));
        assertEquals(6017, code(nt::sendMessage, "createMessageId", text, "userId", "bob"));
        assertEquals(-1, code(nt::sendMessage, "createMessageId", "nope", "userId", "bob"));
        JSONObject face = call(nt::sendMessage, "createMessageId", created.last().getString("createMessageId"), "userId", "bob");
        assertEquals(3, face.getJSONObject("msg").getJSONArray("elemList").getJSONObject(0).getIntValue("index"));

        JSONObject txText = tx.createTextMessage(json("textMsg", "from tx"));
        assertEquals(1, txText.getIntValue("elemType"));
        assertEquals(2.5, tx.createLocationMessage(json("des", "x", "latitude", 2.5)).getJSONArray("elemList").getJSONObject(0).getDoubleValue("latitude"), 0);
        assertTrue(tx.createFileMessage(json("path", "/f", "fileName", "f.txt")).containsKey("createMessageId"));
        assertEquals(4, tx.createSoundMessage(json("path", "/s", "duration", 4)).getJSONArray("elemList").getJSONObject(0).getIntValue("duration"));
        assertEquals(5, tx.createVideoMessage(json("path", "/v")).getIntValue("elemType"));
        assertEquals(3, tx.createImageMessage(json("path", "/i")).getIntValue("elemType"));
        assertEquals(2, tx.createCustomMessage(json("customMsg", "x")).getIntValue("elemType"));
        assertEquals(8, tx.createFaceMessage(json()).getIntValue("elemType"));
        JSONObject at = tx.createTextAtMessage(json("textMsg", "@", "userIdList", list("all", "bob")));
        assertEquals(list("__kImSDK_MesssageAtALL__", "bob"), at.getJSONArray("groupAtUserList"));
        IMServer.createGroup("bob", "Meeting", "m", "M");
        call(nt::joinGroup, "groupId", "m");
        assertEquals(0, code(tx::sendMessage, "createMessageId", at.getString("createMessageId"), "groupId", "m"));
        JSONObject atAll = call(nt::sendTextAtMessage, "groupId", "m", "textMsg", "@all", "userIdList", list("all")).getJSONObject("msg");
        assertEquals(list("__kImSDK_MesssageAtALL__"), atAll.getJSONArray("groupAtUserList"));
        assertEquals("here", call(nt::sendLocationMessage, "userId", "bob", "des", "here").getJSONObject("msg").getJSONArray("elemList").getJSONObject(0).getString("desc"));
        assertEquals(8, call(nt::sendFaceMessage, "groupId", "m", "faceIndex", 1).getJSONObject("msg").getIntValue("elemType"));

        String sentId = sent.getString("msgId");
        JSONObject forward = tx.createForwardMessage(json("msgId", sentId));
        assertEquals(3, forward.getJSONArray("elemList").size());
        assertNull(tx.createForwardMessage(json("msgId", "nope")));
        JSONObject merger = tx.createMergerMessage(json("msgIdList", list(sentId, face.getJSONObject("msg").getString("msgId")), "title", "chat"));
        assertNull(tx.createMergerMessage(json("msgIdList", list(text))));
        String mergerId = call(nt::sendMessage, "createMessageId", merger.getString("createMessageId"), "userId", "bob").getJSONObject("msg").getString("msgId");
        JSONArray merged = call(nt::downloadMergerMessage, "msgId", mergerId).getJSONArray("messageList");
        assertEquals(Arrays.asList(sentId, face.getJSONObject("msg").getString("msgId")), Arrays.asList(merged.getJSONObject(0).getString("msgId"), merged.getJSONObject(1).getString("msgId")));
        assertEquals(-1, code(nt::downloadMergerMessage, "msgId", sentId));
        TestPage.Calls forwarded = new TestPage.Calls();
        nt.createForwardMessage(json("msgId", mergerId), forwarded);
        assertEquals(10, call(nt::sendMessage, "createMessageId", forwarded.last().getString("createMessageId"), "groupId", "m").getJSONObject("msg").getIntValue("elemType"));
    }

    @Test
    public void keepsHistoryAndRevokesModifiesDeletesInsertsFindsAndSearchesMessages() {
        login("alice");
        IMServer.setProfile("bob", "Bob", "", 0);
        TestPage.Calls advanced = new TestPage.Calls();
        tx.addAdvancedMsgListener(advanced);
        String one = sendText("bob", "one");
        String two = sendText("bob", "two");
        String three = sendText("bob", "three");
        String four = IMServer.sendC2CText("bob", "alice", "four");
        JSONArray latest = call(nt::getC2CHistoryMessageList, "userId", "bob", "count", 2).getJSONArray("messageList");
        assertEquals(Arrays.asList(four, three), Arrays.asList(latest.getJSONObject(0).getString("msgId"), latest.getJSONObject(1).getString("msgId")));
        JSONArray older = call(nt::getC2CHistoryMessageList, "userId", "bob", "count", 9, "lastMsgId", three).getJSONArray("messageList");
        assertEquals(Arrays.asList(two, one), Arrays.asList(older.getJSONObject(0).getString("msgId"), older.getJSONObject(1).getString("msgId")));
        assertEquals(6017, code(nt::getC2CHistoryMessageList, "userId", "bob"));

        assertEquals(0, code(nt::revokeMessage, "msgId", one));
        assertEquals(10007, code(nt::revokeMessage, "msgId", four));
        assertEquals(-1, code(nt::revokeMessage, "msgId", "nope"));
        IMServer.revokeMessage("bob", four);
        idle();
        assertEquals(four, advanced.get("onRecvMessageRevoked").getString("msgId"));
        JSONObject modified = call(nt::modifyMessage, "msgId", two, "text", "TWO", "cloudCustomData", "x");
        assertEquals(0, modified.getIntValue("code"));
        assertEquals("TWO", modified.getJSONObject("msg").getJSONArray("elemList").getJSONObject(0).getString("text"));
        assertEquals("x", modified.getJSONObject("msg").getString("cloudCustomData"));
        JSONObject refused = call(nt::modifyMessage, "msgId", one, "text", "ONE");
        assertEquals(6017, refused.getIntValue("code"));
        assertEquals(one, refused.getJSONObject("msg").getString("msgId"));

        assertEquals(1, call(nt::findMessages, "msgIdList", list(two, "nope")).getJSONArray("messageList").size());
        JSONObject found = call(nt::searchLocalMessages, "keywordList", list("TWO"), "pageSize", 10);
        assertEquals(1, found.getIntValue("totalCount"));
        assertEquals("c2c_bob", found.getJSONArray("messageSearchResultItems").getJSONObject(0).getString("conversationId"));
        assertEquals(6017, code(nt::searchLocalMessages, "keywordList", list("TWO")));

        TestPage.Calls inserted = new TestPage.Calls();
        String createMessageId = tx.createTextMessage(json("textMsg", "imported")).getString("createMessageId");
        String id = nt.insertC2CMessageToLocalStorage(json("createMessageId", createMessageId, "userId", "bob", "sender", "bob"), inserted);
        idle();
        assertEquals(id, inserted.last().getJSONObject("msg").getString("msgId"));
        assertEquals(5, inserted.last().getJSONObject("msg").getIntValue("status"));
        assertEquals("", tx.insertC2CMessageToLocalStorage(json("createMessageId", "nope"), inserted));
        assertEquals(-1, inserted.last().getIntValue("code"));
        tx.insertC2CMessageToLocalStorage(json("createMessageId", createMessageId, "userId", "bob", "sender", "bob"), inserted);
        idle();
        assertEquals(6017, inserted.last().getIntValue("code"));

        assertEquals(0, code(nt::deleteMessageFromLocalStorage, "msgId", two));
        assertEquals(0, code(nt::deleteMessages, "msgIdList", list(three)));
        assertEquals(6017, code(nt::deleteMessages, "msgIdList", list(three)));
        assertEquals(Arrays.asList(id, four, one), ids(call(nt::getC2CHistoryMessageList, "userId", "bob", "count", 9)));
        assertEquals(0, code(nt::removeMessages, "msgIdList", list(one)));
        assertEquals(-1, code(nt::revokeMessage, "msgId", one));
        assertEquals(0, code(nt::clearC2CHistoryMessage, "userId", "bob"));
        assertEquals(0, call(nt::getC2CHistoryMessageList, "userId", "bob", "count", 9).getJSONArray("messageList").size());

        IMServer.createGroup("bob", "Meeting", "m", "M");
        call(nt::joinGroup, "groupId", "m");
        IMServer.sendGroupText("bob", "m", "g1");
        String groupInsert = tx.createCustomMessage(json("customMsg", "note")).getString("createMessageId");
        assertTrue(tx.insertGroupMessageToLocalStorage(json("createMessageId", groupInsert, "groupId", "m", "sender", "alice"), null).startsWith("msg-"));
        idle();
        assertEquals(2, call(nt::getGroupHistoryMessageList, "groupId", "m", "count", 9).getJSONArray("messageList").size());
        assertEquals(0, code(nt::clearGroupHistoryMessage, "groupId", "m"));
        assertEquals(0, call(nt::getGroupHistoryMessageList, "groupId", "m", "count", 9).getJSONArray("messageList").size());
        assertEquals(10010, code(nt::getGroupHistoryMessageList, "groupId", "nope", "count", 9));
    }

    @Test
    public void keepsConversationsWithUnreadCountsDraftsAndPinsAndTellsReadReceipts() {
        login("alice");
        IMServer.setProfile("bob", "Bob", "", 0);
        IMServer.setProfile("carol", "Carol", "", 0);
        TestPage.Calls conversations = new TestPage.Calls();
        nt.addConversationListener(null, conversations);
        TestPage.Calls advanced = new TestPage.Calls();
        tx.addAdvancedMsgListener(advanced);
        String fromBob = IMServer.sendC2CText("bob", "alice", "a");
        IMServer.sendC2CText("bob", "alice", "b");
        IMServer.sendC2CText("carol", "alice", "c");
        idle();
        assertEquals(Arrays.asList("addConversationListener", "onNewConversation", "onConversationChanged", "onNewConversation"), conversations.types());
        assertEquals(3, call(nt::getTotalUnreadMessageCount).getIntValue("unreadCount"));
        assertEquals(3, call((o, c) -> tx.getTotalUnreadMessageCount(c)).getIntValue("unreadCount"));
        JSONObject list = call(nt::getConversationList, "count", 10);
        assertTrue(list.getBooleanValue("isFinished"));
        JSONObject bob = list.getJSONArray("conversationList").getJSONObject(1);
        assertEquals("c2c_bob", bob.getString("conversationId"));
        assertEquals("Bob", bob.getString("showName"));
        assertEquals(2, bob.getIntValue("unreadCount"));
        assertEquals("b", bob.getJSONObject("lastMessage").getJSONArray("elemList").getJSONObject(0).getString("text"));

        assertEquals(0, code(nt::markC2CMessageAsRead, "userId", "bob"));
        assertEquals(1, call(nt::getTotalUnreadMessageCount).getIntValue("unreadCount"));
        assertEquals(0, code(nt::setConversationDraft, "conversationId", "c2c_bob", "draftText", "later"));
        assertEquals(0, code(nt::pinConversation, "conversationId", "c2c_bob", "isPinned", true));
        JSONObject pinned = call(nt::getConversationList, "count", 1);
        assertEquals("later", pinned.getJSONArray("conversationList").getJSONObject(0).getString("draftText"));
        assertEquals(1, pinned.getIntValue("nextSeq"));
        assertEquals("c2c_carol", call(nt::getConversationList, "count", 1, "nextSeq", 1).getJSONArray("conversationList").getJSONObject(0).getString("conversationId"));
        assertEquals(6017, code(nt::getConversationList, "count", 0));
        assertEquals(0, code(nt::deleteConversation, "conversationId", "c2c_carol"));
        assertEquals(6017, code(nt::getConversation, "conversationId", "c2c_carol"));
        assertTrue(call(nt::getConversation, "conversationId", "c2c_bob").getJSONObject("conversation").getBooleanValue("isPinned"));
        nt.removeConversationListener(null, null);
        TestPage.Calls txConversations = new TestPage.Calls();
        tx.setConversationListener(txConversations);
        IMServer.sendC2CText("carol", "alice", "d");
        idle();
        assertEquals(Arrays.asList("onNewConversation"), txConversations.types());

        String mine = sendText("bob", "seen?");
        IMServer.readMessage("bob", mine);
        IMServer.markC2CMessageAsRead("bob", "alice");
        idle();
        assertEquals("bob", advanced.get("onRecvMessageReadReceipts").getJSONArray("receiptList").getJSONObject(0).getString("userId"));
        assertTrue(advanced.get("onRecvC2CReadReceipt").getJSONArray("receiptList").getJSONObject(0).getBooleanValue("isPeerRead"));
        JSONObject receipts = call(nt::getMessageReadReceipts, "msgIdList", list(mine));
        assertTrue(receipts.getJSONArray("receiptList").getJSONObject(0).getBooleanValue("isPeerRead"));
        assertEquals(6017, code(nt::getMessageReadReceipts, "msgIdList", list(fromBob)));
        assertEquals("sendMessageReadReceipts", call(nt::sendMessageReadReceipts, "msgIdList", list(fromBob)).getString("type"));
        assertEquals(6017, code(nt::sendMessageReadReceipts, "msgIdList", list(mine)));
        IMServer.createGroup("bob", "Meeting", "m", "M");
        call(nt::joinGroup, "groupId", "m");
        String groupMessage = call(nt::sendGroupTextMessage, "groupId", "m", "textMsg", "all read?").getJSONObject("msg").getString("msgId");
        IMServer.readMessage("bob", groupMessage);
        JSONObject groupReceipt = call(nt::getMessageReadReceipts, "msgIdList", list(groupMessage)).getJSONArray("receiptList").getJSONObject(0);
        assertEquals(Arrays.asList(1, 0), Arrays.asList(groupReceipt.getIntValue("readCount"), groupReceipt.getIntValue("unreadCount")));
        assertEquals(0, code(nt::markGroupMessageAsRead, "groupId", "m"));
        assertEquals(10010, code(nt::markGroupMessageAsRead, "groupId", "nope"));

        assertEquals(0, code(nt::setC2CReceiveMessageOpt, "userIdList", list("carol"), "opt", 1));
        assertEquals(1, call(nt::getC2CReceiveMessageOpt, "userIdList", list("carol")).getJSONArray("optList").getJSONObject(0).getIntValue("opt"));
        assertEquals(6017, code(nt::setC2CReceiveMessageOpt, "userIdList", list("carol"), "opt", 5));
        int heard = advanced.all.size();
        IMServer.sendC2CText("carol", "alice", "muted");
        assertEquals(0, code(nt::setGroupReceiveMessageOpt, "groupId", "m", "opt", 1));
        IMServer.sendGroupText("bob", "m", "muted too");
        idle();
        assertEquals(heard, advanced.all.size());
        IMServer.createGroup("bob", "Meeting", "other", "O");
        assertEquals(10007, code(nt::setGroupReceiveMessageOpt, "groupId", "other", "opt", 1));
    }

    @Test
    public void sendsMediaKeptByUrlAndDownloadsItThroughSuccessErrorAndProgress() throws Exception {
        login("alice");
        IMServer.setProfile("bob", "Bob", "", 0);
        File dir = page.activity.getCacheDir();
        File picture = new File(dir, "picture.png");
        try (OutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File note = new File(dir, "note.txt");
        Files.write(note.toPath(), "note".getBytes());
        String image = call(nt::sendImageMessage, "userId", "bob", "path", picture.getPath()).getJSONObject("msg").getString("msgId");
        String sound = call(nt::sendSoundMessage, "userId", "bob", "path", note.getPath(), "duration", 2).getJSONObject("msg").getString("msgId");
        String video = call(nt::sendVideoMessage, "userId", "bob", "path", note.getPath(), "type", "mp4").getJSONObject("msg").getString("msgId");
        String file = call(nt::sendFileMessage, "userId", "bob", "path", note.getPath(), "fileName", "note.txt").getJSONObject("msg").getString("msgId");
        assertEquals(6022, code(nt::sendFileMessage, "userId", "bob", "path", new File(dir, "missing").getPath()));

        JSONArray images = call(nt::getImageUrl, "msgId", image).getJSONArray("imageList");
        assertEquals(3, images.size());
        assertEquals(4, images.getJSONObject(1).getIntValue("width"));
        assertTrue(images.getJSONObject(0).getString("url").startsWith("imfile://"));
        assertTrue(call(nt::getSoundUrl, "msgId", sound).getString("url").startsWith("imfile://"));
        assertTrue(call(nt::getVideoUrl, "msgId", video).getString("url").startsWith("imfile://"));
        assertTrue(call(tx::getFileUrl, "msgId", file).getString("url").startsWith("imfile://"));
        assertEquals(-1, code(nt::getSoundUrl, "msgId", image));
        assertEquals(6017, code(tx::getFileUrl, "msgId", tx.createFileMessage(json("path", note.getPath())).getString("msgId")));

        TestPage.Calls success = new TestPage.Calls();
        TestPage.Calls error = new TestPage.Calls();
        TestPage.Calls progress = new TestPage.Calls();
        File copy = new File(dir, "copies/picture.png");
        nt.downloadImage(json("msgId", image, "imageType", 1, "path", copy.getPath()), success, error, progress);
        nt.downloadSound(json("msgId", sound, "path", new File(dir, "sound").getPath()), success, error, progress);
        tx.downloadVideo(json("msgId", video, "path", new File(dir, "video").getPath()), success, error, progress);
        tx.downloadFile(json("msgId", file, "path", new File(dir, "file").getPath()), success, error, progress);
        idle();
        assertEquals(Arrays.asList("downloadImage", "downloadSound", "downloadVideo", "downloadFile"), success.types());
        assertEquals(copy.getPath(), success.get("downloadImage").getString("path"));
        assertTrue(Arrays.equals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(copy.toPath())));
        assertEquals("note", new String(Files.readAllBytes(new File(dir, "file").toPath())));
        assertEquals(4, progress.get("downloadFile").getIntValue("totalSize"));
        assertEquals(0, error.all.size());
        nt.downloadImage(json("msgId", image, "imageType", 7, "path", copy.getPath()), success, error, progress);
        tx.downloadFile(json("msgId", "nope"), success, error, progress);
        nt.downloadSound(json("msgId", sound, "path", dir.getPath()), success, error, progress);
        idle();
        assertEquals(Arrays.asList(-1, -1, 6022), error.all.stream().map(e -> ((JSONObject) e).getIntValue("code")).collect(Collectors.toList()));
        assertEquals(4, success.all.size());
    }

    private static java.util.List<String> ids(JSONObject reply) {
        java.util.List<String> ids = new java.util.ArrayList<>();
        for (Object message : reply.getJSONArray("messageList")) {
            ids.add(((JSONObject) message).getString("msgId"));
        }
        return ids;
    }

    private static int elemType(JSONObject message, int index) {
        return message.getJSONArray("elemList").getJSONObject(index).getIntValue("elemType");
    }
}
