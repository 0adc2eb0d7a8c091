/*
 * Robolectric tests that drive NativeTRTCCloud through the methods a page calls, each taking a
 * JSON argument and a callback, while TRTCServer plays the other users in the room. TestPage hosts
 * the module and its views. idle runs queued main-looper work, pass moves the clock by some
 * milliseconds, and await waits for a condition, so event assertions follow one of these. Most
 * tests register the listener, enter room 1001, create views, then call the method under test and
 * read either that call's reply or the events sink.
 */
package com.tx.trtc;

import static com.tx.trtc.TestPage.await;
import static com.tx.trtc.TestPage.idle;
import static com.tx.trtc.TestPage.json;
import static com.tx.trtc.TestPage.pass;
import static com.tx.trtc.TestPage.room;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;
import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.trtc.TRTCServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** TRTCCloud (NativeTRTCCloud) driven as a page does: replies to each call, events to the addListener sink. */
@RunWith(RobolectricTestRunner.class)
public class NativeTRTCCloudTest {
    /**
     * page.view makes TX-PlayView components under refs that the module takes as its view
     * argument.
     */
    private final TestPage page = new TestPage();
    private final NativeTRTCCloud module = page.module(new NativeTRTCCloud());
    /**
     * The sink given to addListener collects room events in arrival order; tests read them by type
     * with get or types.
     */
    private final TestPage.Calls events = new TestPage.Calls();
    /**
     * Per-call replies; addListener and enterRoom also answer here.
     */
    private final TestPage.Calls reply = new TestPage.Calls();

    /**
     * The listener is registered before entering so that onEnterRoom and later events reach the
     * events sink.
     */
    private void enter() {
        module.addListener(events, reply);
        module.enterRoom(room(1001), reply);
        idle();
    }

    @Test
    public void listenerHearsTheRoomRoleOtherRoomAndOtherUsers() {
        // The first enterRoom leaves out sdkAppId, so the module raises an error event naming it
        // and a negative onEnterRoom code.
        module.addListener(events, reply);
        module.enterRoom(json("userId", "alice", "userSig", "sig", "roomId", 1001), reply);
        idle();
        assertTrue(events.get("error").getString("message").contains("sdkAppId"));
        assertTrue(events.get("onEnterRoom").getLongValue("code") < 0);
        // room(1001) supplies the full parameters; its reply is read before any idle, so enterRoom
        // answers at once while the events wait for the looper.
        module.enterRoom(room(1001), reply);
        assertEquals("enterRoom", reply.last().getString("type"));
        // Bob enters and publishes video before the events are drained, so onRemoteUserEnterRoom
        // and onUserVideoAvailable both arrive in the next idle.
        TRTCServer.enter("bob", "1001");
        TRTCServer.videoAvailable("bob", true);
        module.switchRole(json("role", 21), reply);
        // The other room's parameters arrive as a JSON string under param; carol never entered
        // room 2002, and a nonzero code is expected.
        module.connectOtherRoom(json("param", "{\"roomId\":2002,\"userId\":\"carol\"}"), reply);
        idle();
        assertTrue(events.get("onEnterRoom").getLongValue("code") > 0);
        assertEquals("bob", events.get("onRemoteUserEnterRoom").getString("userId"));
        assertTrue(events.get("onUserVideoAvailable").getBooleanValue("available"));
        assertEquals(0, events.get("onSwitchRole").getIntValue("code"));
        assertNotEquals(0, events.get("onConnectOtherRoom").getIntValue("code"));
        // After removeListener, exitRoom still answers on its own callback, but no onExitRoom
        // reaches the old sink.
        module.removeListener(null, reply);
        module.exitRoom(json(), reply);
        idle();
        assertEquals("exitRoom", reply.last().getString("type"));
        assertNull(events.get("onExitRoom"));
    }

    @Test
    public void previewAndRemoteViewsStartAndMoveOnceTheirViewExists() {
        TRTCServer.enter("bob", "1001");
        TRTCServer.videoAvailable("bob", true);
        enter();
        // page.view only creates the component; its host view exists after createView, and the
        // preview does not start before that.
        TXPlayView local = page.view("local");
        module.startLocalPreview(json("view", "local"), reply);
        idle();
        assertNull(events.get("onCameraDidReady"));
        local.createView();
        idle();
        assertEquals("startLocalPreview", reply.last().getString("type"));
        assertEquals("onCameraDidReady", events.get("onCameraDidReady").getString("type"));
        TXPlayView remote = page.view("remote");
        // Here startRemoteView is issued before createView, so the same deferral applies. Omitting
        // streamType gives the main stream, reported as 0.
        module.startRemoteView(json("userId", "bob", "view", "remote"), reply);
        remote.createView();
        idle();
        assertEquals("startRemoteView", reply.last().getString("type"));
        assertEquals(0, events.get("onFirstVideoFrame").getIntValue("streamType"));
        TXPlayView local2 = page.view("local2");
        // The reply is read right after createView with no idle, so it is given while the new view
        // is created.
        module.updateLocalView(json("view", "local2"), reply);
        local2.createView();
        assertEquals("updateLocalView", reply.last().getString("type"));
        TXPlayView remote2 = page.view("remote2");
        module.updateRemoteView(json("userId", "bob", "view", "remote2"), reply);
        remote2.createView();
        assertEquals("updateRemoteView", reply.last().getString("type"));
        // remoteViews is keyed by user and stream type, so bob's main stream is bob/0; both
        // entries must now be the second views' host views.
        List<Object> views = page.cloud("", "localView", "remoteViews");
        assertSame(local2.getHostView(), views.get(0));
        assertSame(remote2.getHostView(), ((Map<?, ?>) views.get(1)).get("bob/0"));
    }

    @Test
    public void repliesGoToThePagesCallbackNotToTheListener() {
        enter();
        TestPage.Calls own = new TestPage.Calls();
        module.disconnectOtherRoom(json(), own);
        module.enableVoiceEarMonitor(json("enable", true), own);
        module.setDefaultStreamRecvMode(json(), own);
        module.stopAudioRecording(json(), own);
        assertEquals(Arrays.asList("disconnectOtherRoom", "enableVoiceEarMonitor", "setDefaultStreamRecvMode", "stopAudioRecording"), own.types());
        // The listener sink saw the enter, but it holds none of these replies.
        assertFalse(events.types().contains("stopAudioRecording"));
    }

    @Test
    public void mutingTheSubStreamLeavesTheCameraAndUnmutingAllShowsBothAgain() {
        TRTCServer.enter("bob", "1001");
        TRTCServer.videoAvailable("bob", true);
        TRTCServer.subStreamAvailable("bob", true);
        enter();
        page.view("camera").createView();
        page.view("screen").createView();
        module.startRemoteView(json("userId", "bob", "view", "camera"), reply);
        module.startRemoteView(json("userId", "bob", "streamType", 2, "view", "screen"), reply);
        // The screen stream (streamType 2) is muted and drained, then events are cleared so only
        // frames after unmuting are counted.
        module.muteRemoteVideoStream(json("userId", "bob", "streamType", 2, "mute", true), reply);
        idle();
        events.all.clear();
        module.muteRemoteVideoStream(json("userId", "bob", "streamType", 2, "mute", false), reply);
        idle();
        assertEquals(2, events.get("onFirstVideoFrame").getIntValue("streamType"));
        // Unmuting all restarts bob's camera and screen: one frame from the sub-stream unmute plus
        // two here gives 3.
        module.muteAllRemoteVideoStreams(json("mute", true), reply);
        module.muteAllRemoteVideoStreams(json("mute", false), reply);
        idle();
        assertEquals(3, Collections.frequency(events.types(), "onFirstVideoFrame"));
    }

    @Test
    public void muteAndReceiveSettingsDecideWhatIsSentAndReceived() {
        TRTCServer.enter("bob", "1001");
        TRTCServer.enter("carol", "1001");
        enter();
        page.view("local").createView();
        page.view("remote").createView();
        // Local audio and video are muted before they start, so starting them sends nothing.
        module.muteLocalAudio(json("mute", true), reply);
        module.muteLocalVideo(json("mute", true), reply);
        module.startLocalAudio(json(), reply);
        module.startLocalPreview(json("view", "local"), reply);
        // All remote audio is muted, then bob alone is unmuted, so carol's audio is not heard.
        module.muteAllRemoteAudio(json("mute", true), reply);
        module.muteRemoteAudio(json("userId", "bob", "mute", false), reply);
        TRTCServer.audioAvailable("bob", true);
        TRTCServer.audioAvailable("carol", true);
        // With autoRecvVideo off, bob's video comes only through startRemoteView; muting all and
        // then unmuting bob still yields exactly one first video frame.
        module.setDefaultStreamRecvMode(json("autoRecvVideo", false), reply);
        module.startRemoteView(json("userId", "bob", "view", "remote"), reply);
        TRTCServer.videoAvailable("bob", true);
        module.muteAllRemoteVideoStreams(json("mute", true), reply);
        module.startRemoteView(json("userId", "bob", "view", "remote"), reply);
        module.muteRemoteVideoStream(json("userId", "bob", "mute", false), reply);
        idle(); // heard: bob's audio only; seen: bob's video once it is unmuted; sent: nothing
        List<String> types = events.types();
        assertFalse(types.contains("onSendFirstLocalAudioFrame") || types.contains("onSendFirstLocalVideoFrame"));
        assertEquals(Arrays.asList(1, 1), Arrays.asList(Collections.frequency(types, "onFirstAudioFrame"), Collections.frequency(types, "onFirstVideoFrame")));
        assertEquals("bob", events.get("onFirstAudioFrame").getString("userId"));
    }

    @Test
    public void volumesReadBack() {
        module.setAudioCaptureVolume(json("volume", 40), reply);
        module.getAudioCaptureVolume(json(), reply);
        assertEquals(40, reply.last().getIntValue("volume"));
        module.setAudioPlayoutVolume(json("volume", 70), reply);
        module.getAudioPlayoutVolume(json(), reply);
        assertEquals(70, reply.last().getIntValue("volume"));
    }

    @Test
    public void cameraSettingsReachTheCamera() {
        module.enableCameraAutoFocus(json("enable", false), reply);
        module.isAutoFocusEnabled(json(), reply);
        assertFalse(reply.last().getBooleanValue("enable"));
        module.getCameraZoomMaxRatio(json(), reply);
        assertEquals(5, reply.last().getIntValue("ratio"));
        module.setCameraZoomRatio(json("ratio", 3), reply);
        module.enableCameraTorch(json("enable", true), reply);
        module.setCameraFocusPosition(json("x", 40, "y", 60), reply);
        module.switchCamera(json("frontCamera", false), reply);
        // The zoom ratio reads back as the float 3f while the focus coordinates stay ints.
        assertEquals(Arrays.asList(3f, true, 40, 60, false), page.cloud("deviceManager", "zoomRatio", "torch", "focusX", "focusY", "frontCamera"));
    }

    @Test
    public void beautyAndFiltersReachTheBeautyFilter() {
        module.setBeautyStyle(json("style", 1), reply);
        module.setBeautyLevel(json("level", 5), reply);
        module.setWhitenessLevel(json("level", 6), reply);
        module.setRuddyLevel(json("level", 7), reply);
        module.enableSharpnessEnhancement(json("enable", false), reply);
        // The strength 0.8 is stored as the float 0.8f, and setFilter keeps a Bitmap loaded from
        // the path rather than the string.
        module.setFilterStrength(json("strength", 0.8), reply);
        module.setFilter(json("filter", "images/android-logo-mask.png"), reply);
        assertEquals(Arrays.asList("setBeautyStyle", "setBeautyLevel", "setWhitenessLevel", "setRuddyLevel", "enableSharpnessEnhancement",
                "setFilterStrength", "setFilter"), reply.types());
        List<Object> beauty = page.cloud("beautyManager", "style", "beautyLevel", "whitenessLevel", "ruddyLevel", "sharpness", "filterStrength", "filter");
        assertEquals(Arrays.asList(1, 5, 6, 7, false, 0.8f), beauty.subList(0, 6));
        assertTrue(beauty.get(6) instanceof Bitmap);
    }

    @Test
    public void encoderAndNetworkSettingsReachTheEncoder() {
        module.setVideoEncoderParam(json("videoResolution", 114, "videoFps", 20, "videoBitrate", 900, "resMode", 0), reply);
        // Only videoFps is given for the sub stream; the other fields read back as 108, 550 and 1
        // although this call never sets them.
        module.setSubStreamEncoderParam(json("videoFps", 10), reply);
        module.setVideoEncoderRotation(json("rotation", 180), reply);
        module.setVideoEncoderMirror(json("mirror", true), reply);
        module.setNetworkQosParam(json("preference", 2), reply);
        String[] encoder = {"videoResolution", "videoFps", "videoBitrate", "videoResolutionMode"};
        assertEquals(Arrays.asList(114, 20, 900, 0), page.cloud("videoEncParam", encoder));
        assertEquals(Arrays.asList(108, 10, 550, 1), page.cloud("subStreamEncParam", encoder));
        assertEquals(Arrays.asList(180, true), page.cloud("", "videoEncoderRotation", "videoEncoderMirror"));
        assertEquals(Arrays.asList(2), page.cloud("networkQosParam", "preference"));
    }

    @Test
    public void theCdnRelaysTheStreamUntilPublishingStops() {
        enter();
        // TRTCServer records alice as publisher under both the stream id and the CDN url; after
        // the two stop calls neither has one.
        module.startPublishing(json("streamId", "live_alice"), reply);
        module.startPublishCDNStream(json("appId", 1, "bizId", 2, "url", "rtmp://127.0.0.1/live/alice"), reply);
        assertEquals(Arrays.asList("alice", "alice"), Arrays.asList(TRTCServer.publisher("live_alice"), TRTCServer.publisher("rtmp://127.0.0.1/live/alice")));
        module.stopPublishing(json(), reply);
        module.stopPublishCDNStream(json(), reply);
        assertEquals(Arrays.asList(null, null), Arrays.asList(TRTCServer.publisher("live_alice"), TRTCServer.publisher("rtmp://127.0.0.1/live/alice")));
    }

    @Test
    public void messagesReachTheOthersInTheRoom() {
        TRTCServer.enter("bob", "1001");
        enter();
        page.view("local").createView();
        // The local preview is started so a video stream is being sent when the SEI message goes
        // out.
        module.startLocalPreview(json("view", "local"), reply);
        module.sendCustomCmdMsg(json("cmd", 3, "data", "ping"), reply);
        module.sendSEIMsg(json("data", "frame"), reply);
        // Bob receives the custom command as cmd:data and the SEI data with an SEI prefix, in send
        // order.
        assertEquals(Arrays.asList("3:ping", "SEI:frame"), TRTCServer.received("bob"));
    }

    @Test
    public void musicTellsItsCallbackAndVoiceEffectsReachTheVoice() throws Exception {
        File song = new File(page.activity.getFilesDir(), "song.mp3");
        Files.write(song.toPath(), new byte[3200]); // plays 200 ms
        TestPage.Calls music = new TestPage.Calls();
        // Music events go to the callback passed to startPlayMusic, not to the room listener;
        // pass(200) moves the clock through the whole song.
        module.startPlayMusic(json("id", 2, "path", song.getPath()), music);
        pass(200);
        assertEquals(Arrays.asList("onStart", "onProgress", "onComplete"), music.types());
        assertEquals(200, music.get("onProgress").getIntValue("durationMS"));
        module.setVoiceChangerType(json("type", 3), reply);
        module.setVoiceReverbType(json("type", 2), reply);
        module.enableVoiceEarMonitor(json("enable", true), reply);
        module.setVoiceEarMonitorVolume(json("volume", 40), reply);
        assertEquals(Arrays.asList(TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_3, TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_2,
                true, 40), page.cloud("audioEffectManager", "voiceChanger", "voiceReverb", "earMonitor", "earMonitorVolume"));
    }

    @Test
    public void downloadsCreateTheDownloadFolder() throws Exception {
        // The Download folder must not exist beforehand, so the test shows that downloadUrls
        // creates it.
        File folder = new File(Environment.getExternalStorageDirectory(), "Download");
        assertFalse(folder.exists());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0); // chunked, with no Content-Length
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("notes".getBytes());
            }
        });
        server.start();
        try {
            TestPage.Calls done = new TestPage.Calls();
            // downloadUrls takes the url itself rather than a JSON object; the saved file takes
            // the url's last path segment as its name.
            module.downloadUrls("http://127.0.0.1:" + server.getAddress().getPort() + "/notes.txt", done);
            // The reply arrives asynchronously, so the test waits for it instead of running the
            // looper once.
            await(() -> done.last() != null);
            assertEquals(new File(folder, "notes.txt").getPath(), done.last().getString("filePath"));
            assertEquals("notes", new String(Files.readAllBytes(new File(folder, "notes.txt").toPath())));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void requestedPermissionsAreAnsweredToTheRequester() {
        // PERMISSION_AUDIO and PERMISSION_VIDEO map to RECORD_AUDIO and CAMERA; OTHER is left out
        // of the request sent with code 123.
        module.requestPermission(json("permission", JSONArray.parseArray("[\"PERMISSION_AUDIO\",\"PERMISSION_VIDEO\",\"OTHER\"]")), reply);
        ShadowActivity.PermissionsRequest request = shadowOf(page.activity).getLastRequestedPermission();
        assertEquals(123, request.requestCode);
        String[] asked = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
        assertArrayEquals(asked, request.requestedPermissions);
        // Handing the result back under code 123 makes the module answer with one entry per
        // permission; CAMERA's entry carries the denied result -1.
        module.onRequestPermissionsResult(123, asked, new int[]{0, -1});
        List<?> answer = (List<?>) reply.all.get(0);
        assertEquals(Manifest.permission.CAMERA, ((JSONObject) answer.get(1)).getString("permission"));
        assertEquals(-1, ((JSONObject) answer.get(1)).getIntValue("grantResult"));
    }

    @Test
    public void snapshotOfARemoteStreamIsSavedAsAPng() throws Exception {
        TRTCServer.enter("bob", "1001");
        TRTCServer.videoAvailable("bob", true);
        enter();
        page.view("remote").createView();
        module.startRemoteView(json("userId", "bob", "view", "remote"), reply);
        TestPage.Calls shot = new TestPage.Calls();
        // The snapshot is written to a file whose path the reply carries, and the decoded image
        // must be 640 pixels wide.
        module.snapshotVideo(json("userId", "bob"), shot);
        await(() -> shot.last() != null);
        assertEquals("截图成功", shot.last().getString("msg"));
        assertEquals(640, BitmapFactory.decodeFile(shot.last().getString("path")).getWidth());
    }

    @Test
    public void recordsLocallyWithProgressAndRecordsAudio() {
        module.addListener(events, reply);
        // An interval of 100 with pass(100) gives exactly one onLocalRecording between begin and
        // complete; the start reply already carries the path that complete reports.
        module.startLocalRecording(json("interval", 100), reply);
        String path = reply.last().getString("path");
        pass(100);
        module.stopLocalRecording();
        idle();
        assertEquals(Arrays.asList("onLocalRecordBegin", "onLocalRecording", "onLocalRecordComplete"), events.types());
        assertEquals(path, events.get("onLocalRecordComplete").getString("storagePath"));
        module.startAudioRecording(json(), reply);
        assertEquals(0, reply.last().getIntValue("code"));
        // The .wav file exists as soon as startAudioRecording returns; stopping clears
        // audioRecordingPath.
        assertTrue(reply.last().getString("path").endsWith(".wav"));
        assertTrue(new File(reply.last().getString("path")).exists());
        module.stopAudioRecording(json(), reply);
        assertNull(page.cloud("", "audioRecordingPath").get(0));
    }

    @Test
    public void capturesTheScreen() {
        enter();
        // Pausing, resuming and stopping each add one event, so the last four events are checked
        // in order after the events from entering.
        module.startScreenCapture(json("streamType", 2), reply);
        assertEquals("startScreenCapture", reply.last().getString("type"));
        module.pauseScreenCapture(json(), reply);
        module.resumeScreenCapture(json(), reply);
        module.stopScreenCapture(json(), reply);
        idle();
        assertEquals(Arrays.asList("onScreenCaptureStarted", "onScreenCapturePaused", "onScreenCaptureResumed",
                "onScreenCaptureStopped"), events.types().subList(events.all.size() - 4, events.all.size()));
    }
}
