/*
 * Checks TRTCMeetingModule through its public methods the way a hosting page calls them. Replies
 * and delegate events are caught by Reply objects, and device-side results are read back from
 * private fields of the shared TRTCCloud instance. setUp gives every test a fresh page and module,
 * resets IMServer, and registers events as the delegate. Helper methods log in, create or enter
 * room 1234, and fetch user lists. Other users are moved by TRTCServer and IMServer calls. Each
 * resulting delegate event is then looked up by its type once the main looper has drained.
 */
package com.tx.trtc;

import static com.tx.trtc.TestPage.idle;
import static com.tx.trtc.TestPage.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.imsdk.v2.IMServer;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Map;

/** TRTCMeetingModule as the host drives it; other participants act through TRTCServer and IMServer. */
@RunWith(RobolectricTestRunner.class)
public class TRTCMeetingModuleTest {
    /**
     * The numeric room id 1234 passed to createMeeting and enterMeeting in its string form; group
     * ids and the cloud's roomId field are compared against this string.
     */
    private static final String ROOM = "1234";
    /**
     * Collects every delegate callback for the whole test, since it is registered once in setUp; a
     * lookup by type gives null when no such event arrived, which several tests rely on.
     */
    private final Reply events = new Reply();
    private TestPage page;
    private TRTCMeetingModule module;

    /** A page callback whose answers are read once the main looper has run. */
    private static class Reply extends TestPage.Calls {
        @Override
        JSONObject last() {
            // Draining the looper first makes sure replies posted to the main thread are recorded
            // before they are read; without it the previous reply could be returned.
            idle();
            return super.last();
        }

        /**
         * Tests use a null result here to prove that an event never reached the delegate.
         */
        JSONObject last(String type) {
            idle();
            return get(type);
        }
    }

    @Before
    public void setUp() {
        page = new TestPage();
        // IMServer is driven through static calls, so its groups and profiles would otherwise
        // carry over and make createMeeting for the same room fail in a later test.
        IMServer.reset();
        module = page.module(new TRTCMeetingModule());
        Reply added = new Reply();
        // addDelegate takes the event sink and a separate callback for its own answer; unless that
        // answer has code 0, no test would see any events.
        module.addDelegate(events, added);
        assertEquals(0, added.last().getIntValue("code"));
    }

    /**
     * The whole reply is used as the failure message, so a wrong type or code prints everything
     * the module sent.
     */
    private static void assertReply(JSONObject reply, String type, int code) {
        assertEquals(reply.toJSONString(), type, reply.getString("type"));
        assertEquals(reply.toJSONString(), code, reply.getIntValue("code"));
    }

    /** A private field of the audio/video stand-in, the state the device or service would be in. */
    private <T> T cloud(String field) {
        // Idle first so anything the module posted to the main looper has been applied before the
        // field is read; the name must match a field of the TRTCCloud class exactly.
        idle();
        return ReflectionHelpers.getField(TRTCCloud.sharedInstance(page.activity), field);
    }

    /**
     * Creates the page's TXPlayView for ref and returns its host view, the same instance the tests
     * later expect the cloud to hold.
     */
    private TXCloudVideoView view(String ref) {
        TXPlayView component = page.view(ref);
        component.createView();
        return component.getHostView();
    }

    private void login(String userId) {
        Reply reply = new Reply();
        // The signature is built from the user id, for example "sig-alice"; the login without a
        // userSig in tasksNeedALoginAndAMeeting is the case that fails.
        module.login(json("userId", userId, "userSig", "sig-" + userId, "sdkAppId", 1400000001), reply);
        assertReply(reply.last(), "login", 0);
    }

    /**
     * Dispatches on the method name; any name other than the three listed falls through to
     * leaveMeeting, which takes no option, so the roomId is ignored there.
     */
    private JSONObject call(String method, int roomId) {
        Reply reply = new Reply();
        JSONObject option = json("roomId", roomId);
        if (method.equals("createMeeting")) {
            module.createMeeting(option, reply);
        } else if (method.equals("enterMeeting")) {
            module.enterMeeting(option, reply);
        } else if (method.equals("destroyMeeting")) {
            module.destroyMeeting(option, reply);
        } else {
            module.leaveMeeting(reply);
        }
        return reply.last();
    }

    /**
     * Logs Alice in and has her create room 1234, which makes her the owner most tests start from.
     */
    private void ownMeeting() {
        login("alice");
        assertReply(call("createMeeting", 1234), "createMeeting", 0);
    }

    /**
     * Passing null asks for the whole list, otherwise only the given user is asked for; both
     * answers carry their array under userInfoList.
     */
    private JSONArray users(String userId) {
        Reply reply = new Reply();
        if (userId == null) {
            module.getUserInfoList(reply);
        } else {
            module.getUserInfo(json("userId", userId), reply);
        }
        return reply.last().getJSONArray("userInfoList");
    }

    @Test
    public void loginSetsProfileAndLogoutEndsTheSession() {
        login("alice");
        Reply reply = new Reply();
        module.setSelfProfile(json("userName", "Alice", "userAvatar", "a.png"), reply);
        assertReply(reply.last(), "setSelfProfile", 0);
        // The second call sends only userName; the read below shows the avatar from the first call
        // survives, so an absent field does not clear a stored one.
        module.setSelfProfile(json("userName", "Al"), reply);
        assertReply(reply.last(), "setSelfProfile", 0);
        assertReply(call("createMeeting", 1234), "createMeeting", 0);
        // A profile set before the meeting existed shows up in the meeting's user info for Alice.
        JSONObject self = users("alice").getJSONObject(0);
        assertEquals("Al", self.getString("userName"));
        assertEquals("a.png", self.getString("userAvatar"));

        module.logout(reply);
        assertReply(reply.last(), "logout", 0);
        assertNull(V2TIMManager.getInstance().getLoginUser());
        // Logout also takes the cloud out of the room, not just the IM login, and afterwards
        // createMeeting is refused with "not logged in".
        assertNull(cloud("roomId"));
        assertEquals("not logged in", call("createMeeting", 1234).getString("message"));
    }

    @Test
    public void ownerCreatesAndDestroysTheMeeting() {
        ownMeeting();
        assertEquals(ROOM, cloud("roomId"));
        // Bob joins so that the group has a member besides the owner when the owner tries to
        // leave.
        IMServer.joinGroup("bob", ROOM);
        // The owner cannot quit the IM group: the meeting goes on until the owner destroys it.
        assertReply(call("leaveMeeting", 0), "leaveMeeting", 10009);
        assertEquals(ROOM, cloud("roomId"));
        assertReply(call("destroyMeeting", 1234), "destroyMeeting", 0);
        assertNull(cloud("roomId"));
        // Destroying the meeting oneself raises no onRoomDestroy on the delegate;
        // participantEntersLeavesAndHearsOfTheEnd shows the event when someone else ends it.
        assertNull(events.last("onRoomDestroy"));
        // Once destroyed, entering room 1234 gives 10010, yet creating it again under the same id
        // succeeds.
        assertEquals(10010, call("enterMeeting", 1234).getIntValue("code"));
        assertReply(call("createMeeting", 1234), "createMeeting", 0);
    }

    @Test
    public void participantEntersLeavesAndHearsOfTheEnd() {
        // Bob creates the group first, so Alice joins room 1234 as a plain participant.
        IMServer.createGroup("bob", "Meeting", ROOM, "standup");
        login("alice");
        assertReply(call("enterMeeting", 1234), "enterMeeting", 0);
        assertEquals(ROOM, cloud("roomId"));
        // A non-owner's destroy is refused with -1 and a message, and Alice is still in the
        // meeting, as the successful leave just below shows.
        JSONObject notOwner = call("destroyMeeting", 1234);
        assertReply(notOwner, "destroyMeeting", -1);
        assertEquals("not the owner of the meeting", notOwner.getString("message"));
        assertReply(call("leaveMeeting", 0), "leaveMeeting", 0);
        assertNull(cloud("roomId"));

        assertReply(call("enterMeeting", 1234), "enterMeeting", 0);
        // When the owner dismisses the group, the module reports onRoomDestroy with the numeric
        // room id and leaves the cloud room without being asked; a later leave then fails with
        // "not in a meeting".
        IMServer.dismissGroup("bob", ROOM);
        assertEquals(1234, events.last("onRoomDestroy").getIntValue("roomId"));
        assertNull(cloud("roomId"));
        assertEquals("not in a meeting", call("leaveMeeting", 0).getString("message"));
    }

    @Test
    public void participantsAndTheirStreamsReachTheDelegate() {
        ownMeeting();
        // Bob's profile is set on the IM side before he enters, and getUserInfo later returns that
        // name and avatar for him.
        IMServer.setProfile("bob", "Bob", "b.png", 0);
        TRTCServer.enter("bob", ROOM);
        assertEquals("bob", events.last("onRemoteUserEnterRoom").getString("userId"));
        TRTCServer.videoAvailable("bob", true);
        assertTrue(events.last("onUserVideoAvailable").getBooleanValue("available"));
        TRTCServer.audioAvailable("bob", true);
        assertEquals("bob", events.last("onUserAudioAvailable").getString("userId"));

        JSONArray all = users(null);
        // The list holds Alice first and then Bob, two entries in all.
        assertEquals(2, all.size());
        assertEquals("alice", all.getJSONObject(0).getString("userId"));
        JSONObject bob = users("bob").getJSONObject(0);
        assertEquals("Bob", bob.getString("userName"));
        assertEquals("b.png", bob.getString("userAvatar"));
        Reply reply = new Reply();
        // A user who is not in the room gives code -1 with an empty, non-null array.
        module.getUserInfo(json("userId", "carol"), reply);
        assertReply(reply.last(), "getUserInfo", -1);
        assertTrue(reply.last().getJSONArray("userInfoList").isEmpty());

        TRTCServer.leave("bob");
        assertEquals("bob", events.last("onRemoteUserLeaveRoom").getString("userId"));
        // After Bob leaves, only Alice is left in the list.
        assertEquals(1, users(null).size());

        // After this call, Carol entering the room adds nothing to events.
        module.removeDelegate(reply);
        // The count is taken before Carol enters and compared after idle, so any event posted to
        // the looper would have been counted.
        int before = events.all.size();
        TRTCServer.enter("carol", ROOM);
        idle();
        assertEquals(before, events.all.size());
    }

    @Test
    public void localVideoFollowsTheWantedCameraAndKeepsEncoderParameters() {
        // The view is created before the preview starts, so the cloud can hold that very view as
        // localView.
        TXCloudVideoView view = view("v1");
        module.startCameraPreview(false, "v1");
        assertSame(view, cloud("localView"));
        TRTCCloud.DeviceManager camera = TRTCCloud.sharedInstance(page.activity).getDeviceManager();
        module.switchCamera(false);
        assertFalse(ReflectionHelpers.<Boolean>getField(camera, "frontCamera"));
        // Two calls asking for the front camera still leave it on, so switchCamera selects the
        // wanted camera rather than toggling.
        module.switchCamera(true);
        module.switchCamera(true);
        assertTrue(ReflectionHelpers.<Boolean>getField(camera, "frontCamera"));

        module.setLocalViewMirror(2);
        assertEquals(2, (int) cloud("localViewMirror"));
        // Each setter changes one value of the encoder parameters and keeps the others, so after
        // three calls all three values sit in the same videoEncParam object.
        module.setVideoResolution(114);
        module.setVideoFps(20);
        module.setVideoBitrate(900);
        Object encoder = cloud("videoEncParam");
        assertEquals(114, (int) ReflectionHelpers.getField(encoder, "videoResolution"));
        assertEquals(20, (int) ReflectionHelpers.getField(encoder, "videoFps"));
        assertEquals(900, (int) ReflectionHelpers.getField(encoder, "videoBitrate"));
        // controlMode is sent as well, but only preference is checked.
        module.setNetworkQosParam(json("preference", 2, "controlMode", 1));
        assertEquals(2, (int) ReflectionHelpers.getField(cloud("networkQosParam"), "preference"));

        module.stopCameraPreview();
        assertNull(cloud("localView"));
    }

    @Test
    public void aMemberLoggedOutAndBackEntersTheMeetingAgain() {
        IMServer.createGroup("bob", "Meeting", ROOM, "bob's");
        login("alice");
        assertReply(call("enterMeeting", 1234), "enterMeeting", 0);
        // logout accepts a null callback.
        module.logout(null);
        login("alice");
        // A participant who logs out and back in can enter the same meeting again; the room id
        // given to leaveMeeting is ignored.
        assertReply(call("enterMeeting", 1234), "enterMeeting", 0);
        assertReply(call("leaveMeeting", 1234), "leaveMeeting", 0);
    }

    @Test
    public void anOwnerLoggedOutAndBackEntersAsOwnerAndEndsTheMeeting() {
        ownMeeting();
        module.logout(null);
        login("alice");
        // After the owner logs out and back in, she comes back with enterMeeting rather than
        // createMeeting and may still destroy the meeting.
        assertReply(call("enterMeeting", 1234), "enterMeeting", 0);
        assertReply(call("destroyMeeting", 1234), "destroyMeeting", 0);
    }

    @Test
    public void remoteVideoIsShownAdjustedAndStopped() {
        ownMeeting();
        // Bob is in the room before his view is asked for.
        TRTCServer.enter("bob", ROOM);
        TXCloudVideoView view = view("v2");
        Reply reply = new Reply();
        module.startRemoteView("bob", "v2", reply);
        assertReply(reply.last(), "startRemoteView", 0);
        Map<String, TXCloudVideoView> views = cloud("remoteViews");
        // Remote views are keyed by user id and stream type, here "bob/0" for Bob's main stream.
        assertSame(view, views.get("bob/0"));
        module.setRemoteViewFillMode("bob", 1);
        module.setRemoteViewRotation("bob", 2);
        module.muteRemoteVideoStream("bob", true);
        // Fill mode and rotation are keyed by user id alone, while the video mute, like the views,
        // carries the "/0" stream suffix.
        assertEquals(1, (int) this.<Map<String, Integer>>cloud("remoteViewFillModes").get("bob"));
        assertEquals(2, (int) this.<Map<String, Integer>>cloud("remoteViewRotations").get("bob"));
        assertTrue(this.<Map<String, Boolean>>cloud("remoteVideoMuted").get("bob/0"));

        module.stopRemoteView("bob", reply);
        assertReply(reply.last(), "stopRemoteView", 0);
        // views is the map read before stopRemoteView; this check relies on it being the cloud's
        // own map, not a copy.
        assertFalse(views.containsKey("bob/0"));
    }

    @Test
    public void audioSettingsReachTheDevice() {
        ownMeeting();
        module.startMicrophone();
        assertTrue(this.<Boolean>cloud("localAudio"));
        module.muteLocalAudio(true);
        module.setAudioQuality(3);
        module.setAudioCaptureVolume(80);
        module.setAudioPlayoutVolume(70);
        // Bob's audio can be muted although he has never entered; the setting is kept under his
        // user id.
        module.muteRemoteAudio("bob", true);
        assertTrue(this.<Boolean>cloud("localAudioMuted"));
        assertEquals(3, (int) cloud("audioQuality"));
        TRTCCloud trtc = TRTCCloud.sharedInstance(page.activity);
        assertEquals(80, trtc.getAudioCaptureVolume());
        assertEquals(70, trtc.getAudioPlayoutVolume());
        assertTrue(this.<Map<String, Boolean>>cloud("remoteAudioMuted").get("bob"));

        // setSpeaker(false) gives audio route 1 and setSpeaker(true) gives route 0.
        module.setSpeaker(false);
        assertEquals(1, (int) cloud("audioRoute"));
        module.setSpeaker(true);
        assertEquals(0, (int) cloud("audioRoute"));
        module.enableAudioEvaluation(true);
        // Enabling evaluation sets a 300 ms interval; TestPage.pass(300) lets one interval go by,
        // so at least one volume event reaches the delegate. Disabling it sets the interval back
        // to 0.
        assertEquals(300, (int) cloud("volumeEvaluationInterval"));
        TestPage.pass(300);
        assertNotNull(events.last("onUserVoiceVolume"));
        module.enableAudioEvaluation(false);
        assertEquals(0, (int) cloud("volumeEvaluationInterval"));
        module.stopMicrophone();
        assertFalse(this.<Boolean>cloud("localAudio"));
    }

    @Test
    public void fileDumpingRecordsToTheGivenFile() {
        String path = new File(page.activity.getCacheDir(), "meeting.wav").getPath();
        // The file exists as soon as dumping starts, and its path is held by the cloud until
        // dumping stops.
        module.startFileDumping(json("filePath", path, "recordingContent", 1));
        assertTrue(new File(path).isFile());
        assertEquals(path, cloud("audioRecordingPath"));
        module.stopFileDumping();
        assertNull(cloud("audioRecordingPath"));
    }

    @Test
    public void screenCaptureStartsPausesResumesAndStops() {
        ownMeeting();
        Reply reply = new Reply();
        module.startScreenCapture(json("videoFps", 10, "videoBitrate", 1200), reply);
        // The reply to startScreenCapture carries ret rather than code; 0 here means the capture
        // started.
        assertEquals(0, reply.last().getIntValue("ret"));
        // last() with no type returns the newest event of any kind, so each step's event must be
        // the one that arrived most recently.
        assertEquals("onScreenCaptureStarted", events.last().getString("type"));
        assertEquals(10, (int) ReflectionHelpers.getField(cloud("screenEncParam"), "videoFps"));
        module.pauseScreenCapture();
        assertEquals("onScreenCapturePaused", events.last().getString("type"));
        module.resumeScreenCapture();
        assertEquals("onScreenCaptureResumed", events.last().getString("type"));
        module.stopScreenCapture();
        // Stopping the capture reports reason 0.
        assertEquals(0, events.last("onScreenCaptureStopped").getIntValue("reason"));
    }

    @Test
    public void roomMessagesGoBothWays() {
        ownMeeting();
        IMServer.setProfile("bob", "Bob", "", 0);
        // Bob's name was set before he joined, so the text event can carry "Bob" as the sender's
        // name.
        IMServer.joinGroup("bob", ROOM);
        IMServer.sendGroupText("bob", ROOM, "hi");
        JSONObject text = events.last("onRecvRoomTextMsg");
        assertEquals("hi", text.getString("msg"));
        assertEquals("Bob", text.getJSONObject("user").getString("userName"));
        // A custom message whose body is JSON is split into cmd and msg, while a plain body, as
        // below, arrives whole as msg.
        IMServer.sendGroupCustom("bob", ROOM, "{\"cmd\":\"raise\",\"msg\":\"hand\"}");
        JSONObject custom = events.last("onRecvRoomCustomMsg");
        assertEquals("raise", custom.getString("cmd"));
        assertEquals("hand", custom.getString("msg"));
        assertEquals("bob", custom.getJSONObject("user").getString("userId"));
        IMServer.sendGroupCustom("bob", ROOM, "plain");
        assertEquals("plain", events.last("onRecvRoomCustomMsg").getString("msg"));

        Reply reply = new Reply();
        // Messages the owner sends to her own room are answered with code 0.
        module.sendRoomTextMsg(json("msg", "hello"), reply);
        assertReply(reply.last(), "sendRoomTextMsg", 0);
        module.sendRoomCustomMsg(json("cmd", "mute", "msg", "all"), reply);
        assertReply(reply.last(), "sendRoomCustomMsg", 0);
        // Only the meeting's own group is heard.
        IMServer.createGroup("bob", "Meeting", "999", "other");
        IMServer.sendGroupText("bob", "999", "elsewhere");
        // The newest text event is still "hi", which shows that the message to group 999 never
        // reached the delegate.
        assertEquals("hi", events.last("onRecvRoomTextMsg").getString("msg"));
    }

    @Test
    public void tasksNeedALoginAndAMeeting() {
        assertEquals("not logged in", call("enterMeeting", 1234).getString("message"));
        Reply reply = new Reply();
        module.sendRoomTextMsg(json("msg", "x"), reply);
        // The text-message failure puts its reason under msg instead of message.
        assertEquals("not logged in", reply.last().getString("msg"));
        module.login(json("userId", "alice", "sdkAppId", 1400000001), reply);
        // A login without userSig is refused with 6017.
        assertReply(reply.last(), "login", 6017);

        login("alice");
        // Logged in but in no meeting, leaving, destroying, sending a custom message and listing
        // users all fail; the list comes back empty.
        assertEquals("not in a meeting", call("leaveMeeting", 0).getString("message"));
        assertEquals("not in a meeting", call("destroyMeeting", 1234).getString("message"));
        module.sendRoomCustomMsg(json("cmd", "c", "msg", "m"), reply);
        assertReply(reply.last(), "sendRoomCustomMsg", -1);
        module.getUserInfoList(reply);
        assertReply(reply.last(), "getUserInfoList", -1);
        assertTrue(reply.last().getJSONArray("userInfoList").isEmpty());
        IMServer.createGroup("bob", "Meeting", ROOM, "standup");
        // Creating a room whose group already exists gives 10021.
        assertEquals(10021, call("createMeeting", 1234).getIntValue("code"));
        // Room 0 is refused with -3316, the same code also reaches the delegate as an error event,
        // and the cloud never enters a room.
        assertEquals(-3316, call("createMeeting", 0).getIntValue("code"));
        assertEquals(-3316, events.last("error").getIntValue("code"));
        assertNull(cloud("roomId"));
    }
}
