/*
 * Drives TRTCLiveRoomModule through a TestPage the way a Weex page would, logged in as alice.
 * Other users act only through the static IMServer and TRTCServer calls: they join groups, enter
 * rooms and send signals. Module callbacks and delegate events land in Calls recorders, which
 * drain the main looper before each read, so a result can be checked right after the call that
 * causes it. SDK state is read back from private fields of the shared TRTCCloud instance, and CDN
 * playback state from the RoomService singleton. Request timeouts are driven by advancing the
 * clock with pass(ms).
 */
package com.tx.trtc;

import static com.tx.trtc.TestPage.idle;
import static com.tx.trtc.TestPage.json;
import static com.tx.trtc.TestPage.pass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.tencent.imsdk.v2.IMServer;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.trtc.bridge.room.client.RoomTasks.Pk.PkState.RoomService;

/** TRTCLiveRoom driven as a page does; other users act through the IM and audio/video stand-ins' server side. */
@RunWith(RobolectricTestRunner.class)
public class TRTCLiveRoomModuleTest {
    private final TestPage page = new TestPage();
    /**
     * The one module instance every call in a test goes to; it is attached to the page so it can
     * resolve the page's view refs.
     */
    private final TRTCLiveRoomModule room = page.module(new TRTCLiveRoomModule());
    /**
     * Delegate recorder for events the module raises on its own, such as onAnchorEnter. It is
     * registered in setUp and shared by every step of a test.
     */
    private final Calls events = new Calls();

    /** Reads what was given once what is due on the main looper has run. */
    static class Calls extends TestPage.Calls {
        @Override
        JSONObject last() {
            // Callbacks are posted to the main looper rather than delivered inline, so without
            // this idle a read right after a call could see nothing or an older result.
            idle();
            return super.last();
        }

        @Override
        JSONObject get(String type) {
            idle();
            return super.get(type);
        }
    }

    /** A live-room signal as another user sends it. */
    static String signal(int action, Object... keysAndValues) {
        // The version and action keys are put after the caller's pairs, so they always win. For
        // example, signal(101, "accept", true) serializes {accept:true, version:"1.0.0",
        // action:101}, the same shape the module's own outgoing signals are compared against.
        return json(keysAndValues).fluentPut("version", "1.0.0").fluentPut("action", action).toJSONString();
    }

    /** The last signal a user got from alice. */
    static JSONObject lastSignal(String userId) {
        // c2c_alice is the conversation the user received alice's messages in. Taking the newest
        // entry lets a test read the answer to its most recent call. It throws if alice sent that
        // user nothing yet.
        List<String> received = IMServer.received(userId, "c2c_alice");
        return JSON.parseObject(received.get(received.size() - 1));
    }

    @Before
    public void setUp() {
        // Groups, profiles and received messages from an earlier test would otherwise leak into
        // this one.
        IMServer.reset();
        // events becomes the delegate before any call, so no event raised during login or room
        // setup is missed.
        room.addDelegate(events, null);
    }

    @After
    public void tearDown() {
        // The callback is null here because the tests that log out themselves also reach this
        // point. idle then runs whatever logout posted, before the next test builds a fresh
        // module.
        room.logout(null);
        idle();
    }

    private void login(Object... cdn) {
        Calls login = new Calls();
        // Options such as ("useCDN", true, "cdnPlayDomain", url) go in first and alice's
        // credentials are added over them. A test can therefore switch CDN mode but cannot change
        // who logs in.
        room.login(json(cdn).fluentPutAll(json("userId", "alice", "userSig", "sig-alice", "sdkAppId", 1400000001)), login);
        assertEquals(0, login.last().getIntValue("code"));
    }

    private void createRoom() {
        login();
        Calls create = new Calls();
        room.createRoom(json("roomId", 1001, "roomName", "live", "coverUrl", "cover.png"), create);
        // createRoom reports its text under "message", while most other calls here use "msg".
        assertEquals(json("type", "createRoom", "code", 0, "message", ""), create.last());
    }

    /** bob's room 2002, where alice enters as audience. */
    private void enterBobsRoom() {
        // bob owns an AVChatRoom group 2002 and also enters the TRTC room, so alice sees him as an
        // anchor once she enters as audience.
        IMServer.createGroup("bob", "AVChatRoom", "2002", "bob's room");
        TRTCServer.enter("bob", "2002");
        Calls enter = new Calls();
        room.enterRoom(json("roomId", 2002), enter);
        assertEquals(0, enter.last().getIntValue("code"));
    }

    private Object sdk(String field) throws Exception {
        Field f = TRTCCloud.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(TRTCCloud.sharedInstance(page.activity));
    }

    private TXPlayView view(String ref) {
        TXPlayView view = page.view(ref);
        // The host view is created before any module call names this ref, so the assertSame checks
        // compare against a real, non-null view.
        view.createView();
        return view;
    }

    @Test
    public void anOwnerCreatesARoomSeesItsMembersAndInfoAndDestroysIt() {
        // The application proxy's onCreate registers the module with Weex under the name
        // TRTCLiveRoom.
        new TRTCAppProxy().onCreate(page.activity.getApplication());
        assertSame(TRTCLiveRoomModule.class, WXSDKEngine.modules.get("TRTCLiveRoom"));
        createRoom();
        Calls profile = new Calls();
        room.setSelfProfile(json("userName", "Alice", "userAvatar", "alice.png"), profile);
        assertEquals(0, profile.last().getIntValue("code"));
        // carol only joins the IM group and so counts as audience. dave only enters the TRTC room
        // and so counts as an anchor.
        IMServer.setProfile("carol", "Carol", "carol.png", 0);
        IMServer.joinGroup("carol", "1001");
        IMServer.setProfile("dave", "Dave", "dave.png", 0);
        TRTCServer.enter("dave", "1001");
        assertEquals("Carol", events.get("onAudienceEnter").getString("userName"));
        assertEquals("dave", events.get("onAnchorEnter").getString("userId"));

        Calls anchors = new Calls();
        Calls audience = new Calls();
        Calls infos = new Calls();
        room.getAnchorList(json(), anchors);
        room.getAudienceList(json(), audience);
        // Room 9999 does not exist and is left out of the reply. memberCount is 2 for the group's
        // members alice and carol; dave is in the TRTC room only. Room ids come back as strings.
        room.getRoomInfos(json("roomIdList", Arrays.asList(1001, 9999)), infos);
        assertEquals(JSON.parse("[{userId:'alice',userName:'Alice',userAvatar:'alice.png'},{userId:'dave',userName:'Dave',userAvatar:'dave.png'}]"),
                anchors.last().get("userInfos"));
        assertEquals(JSON.parse("[{userId:'carol',userName:'Carol',userAvatar:'carol.png'}]"), audience.last().get("userInfos"));
        assertEquals(JSON.parse("{type:'getRoomInfos',code:0,message:'',roomInfos:[{roomId:'1001',roomName:'live',coverUrl:'cover.png',ownerId:'alice',memberCount:2}]}"),
                infos.last());

        IMServer.quitGroup("carol", "1001");
        assertEquals("carol", events.get("onAudienceExit").getString("userId"));
        Calls destroy = new Calls();
        // The owner may not simply exit; the test expects code 10009, and destroyRoom is the way
        // out. Afterwards room 1001 no longer appears in getRoomInfos.
        room.exitRoom(destroy);
        assertEquals(10009, destroy.last().getIntValue("code"));
        room.destroyRoom(destroy);
        assertEquals(0, destroy.last().getIntValue("code"));
        room.getRoomInfos(json("roomIdList", Arrays.asList(1001)), infos);
        assertEquals(0, infos.last().getJSONArray("roomInfos").size());
        Calls logout = new Calls();
        room.logout(logout);
        assertEquals(0, logout.last().getIntValue("code"));
    }

    @Test
    public void anAudienceEntersExitsAndHearsTheRoomEnd() {
        login();
        enterBobsRoom();
        assertEquals("bob", events.get("onAnchorEnter").getString("userId"));
        Calls exit = new Calls();
        room.exitRoom(exit);
        assertEquals(0, exit.last().getIntValue("code"));
        Calls enter = new Calls();
        room.enterRoom(json("roomId", 2002), enter);
        assertEquals(0, enter.last().getIntValue("code"));
        // When bob dismisses the group, alice is told through onRoomDestroy with the id as a
        // string. After that she has no room, so sending text fails with -1.
        IMServer.dismissGroup("bob", "2002");
        assertEquals("2002", events.get("onRoomDestroy").getString("roomId"));
        Calls text = new Calls();
        room.sendRoomTextMsg(json("msg", "hi"), text);
        assertEquals(-1, text.last().getIntValue("code"));
    }

    @Test
    public void previewPublishPlayAndAudioSettingsGoToTheViewsAndTheSdk() throws Exception {
        createRoom();
        TRTCServer.enter("dave", "1001");
        TXPlayView local = view("local");
        TXPlayView remote = view("remote");
        Calls preview = new Calls();
        Calls publish = new Calls();
        Calls play = new Calls();
        // The module binds the view registered under ref "local", and the test compares it with
        // the SDK's localView field.
        room.startCameraPreview(true, "local", preview);
        room.startPublish(json("streamId", "alice_live"), publish);
        room.startPlay(json("userId", "dave"), "remote", play);
        assertEquals(json("type", "startCameraPreview", "code", 0, "msg", ""), preview.last());
        assertEquals(0, publish.last().getIntValue("code"));
        assertEquals(0, play.last().getIntValue("code"));
        assertSame(local.getHostView(), sdk("localView"));
        assertEquals("alice_live", sdk("publishingStreamId"));
        // Remote views are keyed by the user id and a stream index, here "dave/0".
        assertSame(remote.getHostView(), ((Map<?, ?>) sdk("remoteViews")).get("dave/0"));
        room.stopCameraPreview();
        assertNull(sdk("localView"));
        // Preview is restarted with no callback, so the null check after stopPublish shows that
        // stopping the publish also clears the local view.
        room.startCameraPreview(true, "local", null);

        room.muteLocalAudio(true);
        room.muteRemoteAudio(json("userId", "dave", "mute", true));
        // The quality number is handed to the SDK unchanged: 3 in, 3 in audioQuality.
        room.setAudioQuality(json("quality", 3));
        room.setMirror(true);
        assertEquals(true, sdk("localAudioMuted"));
        assertEquals(true, ((Map<?, ?>) sdk("remoteAudioMuted")).get("dave"));
        assertEquals(3, sdk("audioQuality"));
        assertEquals(true, sdk("videoEncoderMirror"));
        room.muteAllRemoteAudio(json("mute", true));
        assertEquals(true, sdk("allRemoteAudioMuted"));

        Calls stopPlay = new Calls();
        Calls stopPublish = new Calls();
        room.stopPlay("dave", stopPlay);
        room.stopPublish(stopPublish);
        assertEquals(0, stopPlay.last().getIntValue("code"));
        assertEquals(0, stopPublish.last().getIntValue("code"));
        // Stopping playback removes dave's view from remoteViews. Stopping the publish clears both
        // the stream id and the local view.
        assertTrue(((Map<?, ?>) sdk("remoteViews")).isEmpty());
        assertNull(sdk("publishingStreamId"));
        assertNull(sdk("localView"));
    }

    @Test
    public void aCdnAudienceIsInTheGroupOnlyAndPlaysTheAnchorsFlvStream() throws Exception {
        login("useCDN", true, "cdnPlayDomain", "http://play.test/live");
        enterBobsRoom();
        // In CDN mode an audience member joins only the IM group, so the SDK never enters a TRTC
        // room and roomId stays null.
        assertNull(sdk("roomId"));
        TXPlayView remote = view("remote");
        Calls play = new Calls();
        room.startPlay(json("userId", "bob"), "remote", play);
        assertEquals(0, play.last().getIntValue("code"));
        // CDN players are kept per anchor user id in RoomService's players map.
        Object player = ReflectionHelpers.<Map<?, ?>>getField(RoomService.getInstance(), "players").get("bob");
        assertEquals("http://play.test/live/bob.flv", ReflectionHelpers.getField(player, "url"));
        assertSame(remote.getHostView(), ReflectionHelpers.getField(player, "view"));
        room.stopPlay("bob", play);
        // stopPlay clears the player's URL but leaves the player in the map, so the same object
        // can still be inspected.
        assertNull(ReflectionHelpers.getField(player, "url"));
    }

    @Test
    public void aCdnAudienceTakenOnAsCoAnchorLeavesTheCdnAndPublishesInTheRoom() throws Exception {
        login("useCDN", true, "cdnPlayDomain", "http://play.test/live");
        enterBobsRoom();
        view("remote");
        room.startPlay(json("userId", "bob"), "remote", new Calls());
        Object player = ReflectionHelpers.<Map<?, ?>>getField(RoomService.getInstance(), "players").get("bob");
        Calls join = new Calls();
        // The argument is a timeout in seconds; another test shows "2" expiring after 2000 ms.
        room.requestJoinAnchor("5", join);
        IMServer.sendC2CCustom("bob", "alice", signal(101, "accept", true));
        assertEquals(0, join.last().getIntValue("code"));
        Calls publish = new Calls();
        room.startPublish(json("streamId", "alice-live"), publish);
        assertEquals(0, publish.last().getIntValue("code"));
        // Publishing as co-anchor stops the CDN player and enters TRTC room 2002 with role 20.
        // TRTCServer then lists alice as the publisher of the new stream.
        assertNull(ReflectionHelpers.getField(player, "url"));
        assertEquals(Arrays.asList("2002", 20), Arrays.asList(sdk("roomId"), sdk("role")));
        assertEquals("alice", TRTCServer.publisher("alice-live"));
    }

    @Test
    public void aRefusedLoginKeepsTheSessionAndAMemberLoggedOutAndBackEntersItsRoom() {
        login();
        Calls refused = new Calls();
        // A second login as bob, with no userSig, is refused with 6017. alice's session stays, as
        // the createRoom below shows.
        room.login(json("userId", "bob", "sdkAppId", 1400000001), refused);
        assertEquals(6017, refused.last().getIntValue("code"));
        Calls create = new Calls();
        room.createRoom(json("roomId", 1001), create);
        assertEquals(0, create.last().getIntValue("code"));
        // After logging out and back in, alice can enter 1001 again and is still treated as its
        // owner, so destroyRoom succeeds.
        room.logout(null);
        login();
        Calls enter = new Calls();
        room.enterRoom(json("roomId", 1001), enter);
        assertEquals(0, enter.last().getIntValue("code"));
        Calls destroy = new Calls();
        room.destroyRoom(destroy);
        assertEquals(0, destroy.last().getIntValue("code"));
    }

    @Test
    public void roomMessagesGoToTheGroupAndComeFromIt() {
        createRoom();
        IMServer.joinGroup("carol", "1001");
        Calls text = new Calls();
        Calls custom = new Calls();
        room.sendRoomTextMsg(json("msg", "hi"), text);
        // The custom message goes out as a JSON object of cmd and msg, while plain text goes out
        // as the raw string.
        room.sendRoomCustomMsg(json("cmd", "like", "msg", "1"), custom);
        assertEquals(json("type", "sendRoomTextMsg", "code", 0, "msg", ""), text.last());
        assertEquals(0, custom.last().getIntValue("code"));
        List<String> received = IMServer.received("carol", "group_1001");
        assertEquals("hi", received.get(0));
        assertEquals(json("cmd", "like", "msg", "1"), JSON.parseObject(received.get(1)));

        // Incoming group messages become delegate events: plain text as onRecvRoomTextMsg, and
        // custom JSON split back into cmd and msg.
        IMServer.sendGroupText("carol", "1001", "hello");
        assertEquals("hello", events.get("onRecvRoomTextMsg").getString("msg"));
        assertEquals("carol", events.get("onRecvRoomTextMsg").getString("userId"));
        IMServer.sendGroupCustom("carol", "1001", "{\"cmd\":\"gift\",\"msg\":\"rose\"}");
        assertEquals("gift", events.get("onRecvRoomCustomMsg").getString("cmd"));
        assertEquals("rose", events.get("onRecvRoomCustomMsg").getString("msg"));
    }

    @Test
    public void twoAnchorsPkEitherWay() {
        createRoom();
        IMServer.setProfile("bob", "Bob", "bob.png", 0);
        TRTCServer.enter("bob", "2002");
        Calls pk = new Calls();
        room.requestRoomPK(json("roomId", 2002, "userId", "bob"), pk);
        // The request names alice's room and uses her user id as the stream id.
        assertEquals(json("version", "1.0.0", "action", 200, "from_room_id", "1001", "from_stream_id", "alice"), lastSignal("bob"));
        // An answer from carol, who was never asked, is ignored and the pending callback stays
        // empty.
        IMServer.sendC2CCustom("carol", "alice", signal(201, "accept", true));
        assertNull(pk.last());
        IMServer.sendC2CCustom("bob", "alice", signal(201, "accept", true, "room_id", "2002", "stream_id", "bob"));
        assertEquals(json("type", "requestRoomPK", "code", 0, "msg", ""), pk.last());
        // Once bob accepts, he is reported through onAnchorEnter as though he had entered alice's
        // room.
        assertEquals("bob", events.get("onAnchorEnter").getString("userId"));
        room.requestRoomPK(json("roomId", 2002, "userId", "bob"), pk);
        // A second request while the PK stands is refused with the message the module gives for
        // that case.
        assertEquals("\u5df2\u7ecf\u5904\u4e8ePK\u72b6\u6001", pk.last().getString("msg"));
        Calls quit = new Calls();
        room.quitRoomPK(quit);
        assertEquals(0, quit.last().getIntValue("code"));
        // Quitting sends bob a signal with action 202 and reports him leaving through
        // onAnchorExit.
        assertEquals(202, lastSignal("bob").getIntValue("action"));
        assertEquals("bob", events.get("onAnchorExit").getString("userId"));

        IMServer.sendC2CCustom("bob", "alice", signal(200, "from_room_id", "2002", "from_stream_id", "bob"));
        // The incoming request is reported with bob's profile name and avatar, taken from
        // IMServer.setProfile.
        assertEquals(json("type", "onRequestRoomPK", "userId", "bob", "userName", "Bob", "userAvatar", "bob.png", "roomId", "2002", "streamId", "bob"), events.get("onRequestRoomPK"));
        Calls answer = new Calls();
        room.responseRoomPK(json("userId", "bob", "agree", true), answer);
        assertEquals(0, answer.last().getIntValue("code"));
        JSONObject accepted = lastSignal("bob");
        assertEquals(201, accepted.getIntValue("action"));
        assertTrue(accepted.getBooleanValue("accept"));
        // An incoming 202 from bob ends the PK and raises onQuitRoomPK.
        IMServer.sendC2CCustom("bob", "alice", signal(202));
        assertEquals("bob", events.get("onQuitRoomPK").getString("userId"));

        IMServer.sendC2CCustom("dave", "alice", signal(200, "from_room_id", "4004", "from_stream_id", "dave"));
        // dave's request is left unanswered for 15000 ms; erin's request after that is still
        // delivered and is the newest onRequestRoomPK event.
        pass(15000);
        IMServer.sendC2CCustom("erin", "alice", signal(200, "from_room_id", "5005", "from_stream_id", "erin"));
        assertEquals("erin", events.get("onRequestRoomPK").getString("userId"));
        room.responseRoomPK(json("userId", "erin", "agree", false, "reason", "no"), answer);
        // A refusal carries the given reason in the reply signal.
        assertEquals(json("version", "1.0.0", "action", 201, "accept", false, "reason", "no"), lastSignal("erin"));
    }

    @Test
    public void aJoinAnchorRoundOnBothSides() throws Exception {
        createRoom();
        IMServer.joinGroup("carol", "1001");
        // dave is not in the group and carol is. The newest onRequestJoinAnchor event carries
        // carol's reason.
        IMServer.sendC2CCustom("dave", "alice", signal(100));
        IMServer.sendC2CCustom("carol", "alice", signal(100, "reason", "let me in"));
        assertEquals("let me in", events.get("onRequestJoinAnchor").getString("reason"));
        room.responseJoinAnchor(json("userId", "dave", "agree", false, "reason", "full"), new Calls());
        // The callback recorder is thrown away, so the idle is needed here; lastSignal does not
        // drain the looper itself.
        idle();
        assertEquals(json("version", "1.0.0", "action", 101, "accept", false, "reason", "full"), lastSignal("dave"));
        room.responseJoinAnchor(json("userId", "carol", "agree", true), new Calls());
        idle();
        assertTrue(lastSignal("carol").getBooleanValue("accept"));
        Calls pk = new Calls();
        room.requestRoomPK(json("roomId", 2002, "userId", "bob"), pk);
        // A PK request while a co-anchor is connected is refused with the message the module gives
        // for that case.
        assertEquals("\u6b63\u5728\u8fde\u9ea6\u4e2d", pk.last().getString("msg"));
        Calls kick = new Calls();
        room.kickoutJoinAnchor(json("userId", "carol"), kick);
        assertEquals(0, kick.last().getIntValue("code"));
        // Kicking carol sends her a signal with action 102.
        assertEquals(102, lastSignal("carol").getIntValue("action"));
        // Destroying the room lets alice go on to enter bob's room as audience.
        room.destroyRoom(null);
        idle();

        enterBobsRoom();
        Calls join = new Calls();
        room.requestJoinAnchor("5", join);
        assertEquals(100, lastSignal("bob").getIntValue("action"));
        IMServer.sendC2CCustom("bob", "alice", signal(101, "accept", true));
        assertEquals(json("type", "requestJoinAnchor", "code", 0, "msg", ""), join.last());
        // Being accepted sets the SDK role to 20, and bob's 102 kick raises onKickoutJoinAnchor
        // and sets the role to 21.
        assertEquals(20, sdk("role"));
        IMServer.sendC2CCustom("bob", "alice", signal(102));
        assertNotNull(events.get("onKickoutJoinAnchor"));
        assertEquals(21, sdk("role"));
    }

    @Test
    public void unansweredRequestsTimeOutAndAPendingOneBlocksAnother() {
        createRoom();
        // bob's profile has no name or avatar, so the request below runs with empty profile
        // fields.
        IMServer.setProfile("bob", null, null, 0);
        Calls pk = new Calls();
        Calls second = new Calls();
        room.requestRoomPK(json("roomId", 2002, "userId", "bob"), pk);
        // While the first request is pending, a second is refused at once with the module's
        // pending-request message.
        room.requestRoomPK(json("roomId", 3003, "userId", "dave"), second);
        assertEquals("\u6b63\u5728\u8bf7\u6c42\u4e2d, \u7b49\u5f85\u4e3b\u64ad\u5904\u7406\u7ed3\u679c", second.last().getString("msg"));
        // The PK timeout is exactly 15000 ms: nothing is reported at 14999 ms and the timeout
        // arrives on the next millisecond.
        pass(14999);
        assertTrue(pk.all.isEmpty());
        pass(1);
        assertEquals(json("type", "requestRoomPK", "code", -1, "msg", "request room pk timeout"), pk.last());
        // A late accept after the timeout does not call the callback again, so each callback fires
        // exactly once.
        IMServer.sendC2CCustom("bob", "alice", signal(201, "accept", true));
        assertEquals(1, pk.all.size());
        assertEquals(1, second.all.size());
        room.destroyRoom(null);
        idle();

        enterBobsRoom();
        Calls join = new Calls();
        room.requestJoinAnchor("2", join);
        // The repeated request fails with -1 while the first is pending; both replies go to the
        // same recorder.
        room.requestJoinAnchor("2", join);
        assertEquals(-1, join.last().getIntValue("code"));
        pass(2000);
        // The "2" second timeout expires after 2000 ms with its own timeout message.
        assertEquals(json("type", "requestJoinAnchor", "code", -1, "msg", "request join anchor timeout"), join.last());
        room.requestJoinAnchor("2", join);
        // A request still pending when alice leaves the room is ended with "left the room".
        room.exitRoom(null);
        assertEquals("left the room", join.last().getString("msg"));
    }

    @Test
    public void callsNeedALoginARoomAndItsOwnership() {
        Calls create = new Calls();
        Calls pk = new Calls();
        Calls anchors = new Calls();
        // Before login, createRoom and requestRoomPK fail with "not login yet", while
        // getAnchorList still answers with an empty list.
        room.createRoom(json("roomId", 1001), create);
        room.requestRoomPK(json("roomId", 2002, "userId", "bob"), pk);
        room.getAnchorList(json(), anchors);
        assertEquals(json("type", "createRoom", "code", -1, "message", "not login yet"), create.last());
        assertEquals("not login yet", pk.last().getString("msg"));
        assertEquals(0, anchors.last().getJSONArray("userInfos").size());

        login();
        Calls quit = new Calls();
        room.requestRoomPK(json("roomId", 2002, "userId", "bob"), pk);
        room.quitRoomPK(quit);
        // Logged in but in no room, a PK request fails with a message saying no room was entered,
        // and quitRoomPK fails with -1.
        assertEquals("request room pk fail, not enter room yet.", pk.last().getString("msg"));
        assertEquals(-1, quit.last().getIntValue("code"));

        enterBobsRoom();
        Calls destroy = new Calls();
        Calls kick = new Calls();
        // As audience in bob's room, alice is not the owner, so the PK request, destroyRoom and
        // kickoutJoinAnchor all fail.
        room.requestRoomPK(json("roomId", 3003, "userId", "dave"), pk);
        room.destroyRoom(destroy);
        room.kickoutJoinAnchor(json("userId", "bob"), kick);
        assertTrue(pk.last().getString("msg").startsWith("request room pk fail, not the owner"));
        assertEquals(-1, destroy.last().getIntValue("code"));
        assertEquals(-1, kick.last().getIntValue("code"));
    }
}
