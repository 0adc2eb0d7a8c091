/*
 * Drives a TXAVPlayer component directly, the way page rendering builds it, and checks which
 * player event ids it reports through statechange. stateChanges drains the looper, collects the
 * EvtID of every page event, and clears the list. Each assertion therefore sees only the events
 * raised since the previous one.
 */
package com.tx.trtc;

import static com.tx.trtc.TestPage.idle;
import static com.tx.trtc.TestPage.json;
import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.ui.action.BasicComponentData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** TX-AVPlayer as rendering creates it: its url prop plays, its player events reach the page as statechange. */
@RunWith(RobolectricTestRunner.class)
public class TXAVPlayerTest {
    private final TestPage page = new TestPage();
    private final TXAVPlayer player = new TXAVPlayer(page.instance, null, new BasicComponentData("player", "TX-AVPlayer"));

    private List<Integer> stateChanges() {
        idle();
        List<Integer> ids = new ArrayList<>();
        for (JSONObject event : page.events) {
            // Every event that reaches the page must be a statechange, otherwise the helper fails.
            assertEquals("statechange", event.getString("event"));
            ids.add(event.getJSONObject("detail").getIntValue("EvtID"));
        }
        page.events.clear();
        return ids;
    }

    @Test
    public void theUrlPlaysAndStateChangesComeAgainAfterAStop() {
        player.addEvent("statechange");
        player.createView();
        player.setPlayModel(0);
        player.setPlayRotation(0);
        player.setUrl("rtmp://127.0.0.1/live/stream");
        // Setting the url after createView starts playback; after a stop, both startPlay and
        // startPlayWithUrl give the same 2001, 2004 pair again.
        assertEquals(Arrays.asList(2001, 2004), stateChanges());
        player.stopPlay();
        player.startPlay();
        assertEquals(Arrays.asList(2001, 2004), stateChanges());
        player.stopPlay();
        player.startPlayWithUrl("http://127.0.0.1/live/stream.flv", 1);
        assertEquals(Arrays.asList(2001, 2004), stateChanges());
    }

    @Test
    public void configAsksForMetadataAndUnknownUrlsDoNotPlay() {
        player.createView();
        player.setPlayModel(0);
        player.setPlayRotation(0);
        player.setConfig(json("enableMetaData", true, "cacheTime", 2));
        player.setUrl("http://127.0.0.1/vod/index.m3u8");
        // With enableMetaData set, a third id, 2028, follows the usual pair.
        assertEquals(Arrays.asList(2001, 2004, 2028), stateChanges());
        player.stopPlay();
        player.setUrl("ftp://127.0.0.1/file");
        // An ftp url produces no events at all.
        assertEquals(Arrays.asList(), stateChanges());
    }

    @Test
    public void aFileOrVodUrlPlaysWithoutModelOrRotationAndStopsWithThePage() {
        player.addEvent("statechange");
        player.createView();
        // A local file path plays even though setPlayModel and setPlayRotation were never called.
        player.setUrl("/sdcard/clip.mp4");
        assertEquals(Arrays.asList(2001, 2004), stateChanges());
        player.setUrl("http://127.0.0.1/vod/clip.mp4");
        player.onActivityDestroy();
        // onActivityDestroy right after the second setUrl means none of that url's events arrive
        // once the looper runs.
        assertEquals(Arrays.asList(), stateChanges());
    }
}
