/*
 * Builds the host side of a plug-in test: a Robolectric activity and a Weex page instance whose
 * fireEvent turns each event into JSON with its ref and type and appends it to events. module and
 * view tie plug-in modules and play views to that one instance. The main looper is driven by hand:
 * idle runs what is queued, pass moves its clock, and await polls a condition between idles with
 * real sleeps. cloud idles first, then reads fields of the shared TRTCCloud by reflection. Calls
 * plays a page script's callback and keeps every value it receives.
 */
package com.tx.trtc;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** The host's part in the tests: a page Activity with its Weex instance, callbacks that record, the main looper. */
class TestPage {
    final Activity activity;
    /**
     * A copy-on-write list, so events appended from another thread can be read or iterated by the
     * test while await is still polling.
     */
    final List<JSONObject> events = new CopyOnWriteArrayList<>();
    final WXSDKInstance instance;

    TestPage() {
        // Done before the activity and the instance are built, so each page starts from
        // TRTCServer's reset state.
        TRTCServer.reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        instance = new WXSDKInstance(activity) {
            @Override
            public void fireEvent(String ref, String type, Map<String, Object> data) {
                JSONObject event = new JSONObject(data);
                // ref and event are put after the data, so they replace any data keys with those
                // names.
                event.put("ref", ref);
                event.put("event", type);
                events.add(event);
            }
        };
    }

    <T extends WXSDKEngine.DestroyableModule> T module(T module) {
        // Sets the instance field the same way the host would, then returns the same module so a
        // test can write page.module(new SomeModule()) in one line.
        module.mWXSDKInstance = instance;
        return module;
    }

    TXPlayView view(String ref) {
        return new TXPlayView(instance, null, new BasicComponentData(ref, "TX-PlayView"));
    }

    /** Fields of the audio/video stand-in's part named first ("" for the whole): the state the device or service is in. */
    List<Object> cloud(String part, String... fields) {
        // Runs the looper's queued tasks first, so work the plug-in posted to the main thread is
        // done before its state is read.
        idle();
        Object owner = TRTCCloud.sharedInstance(activity);
        // An empty part reads the fields from TRTCCloud itself; otherwise they come from the
        // object in its field named part, so cloud("p", "a", "b") gives [p.a, p.b] in the order
        // the names are given.
        owner = part.isEmpty() ? owner : ReflectionHelpers.getField(owner, part);
        List<Object> values = new ArrayList<>();
        for (String field : fields) {
            values.add(ReflectionHelpers.getField(owner, field));
        }
        return values;
    }

    static JSONObject json(Object... keysAndValues) {
        JSONObject json = new JSONObject();
        // The arguments alternate key and value: json("a", 1, "b", 2) gives {"a":1,"b":2}. An odd
        // count throws ArrayIndexOutOfBoundsException on the last key, and a key that is not a
        // String throws ClassCastException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            json.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return json;
    }

    static JSONObject room(int roomId) {
        // Only the room number changes; the app id, user and signature are the same for every
        // call.
        return json("appId", 1400000001, "userId", "alice", "userSig", "sig-alice", "roomId", roomId);
    }

    static void idle() {
        // Runs only the tasks that are already due; the looper's clock is left where it is.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void pass(long ms) {
        // Moves the looper's clock forward and runs whatever falls due within that span, so a task
        // posted 300 ms ahead runs after pass(300) but not after pass(299).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds with a 10 ms sleep between them, so at least five seconds of real time
        // pass before the test fails.
        for (int i = 0; i < 500; i++) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** A page script's callback: keeps what it is given. */
    static class Calls implements JSCallback {
        final List<Object> all = new CopyOnWriteArrayList<>();

        @Override
        public void invoke(Object data) {
            all.add(data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            all.add(data);
        }

        JSONObject last() {
            // Gives null when nothing has been received yet; a last value that is not a JSONObject
            // throws ClassCastException.
            return all.isEmpty() ? null : (JSONObject) all.get(all.size() - 1);
        }

        /** The last one of that type, or null. */
        JSONObject get(String type) {
            JSONObject found = null;
            for (Object data : all) {
                // Values that are not JSONObjects, or that have another type, are skipped; a later
                // match replaces an earlier one, so the last one wins.
                if (data instanceof JSONObject && type.equals(((JSONObject) data).getString("type"))) {
                    found = (JSONObject) data;
                }
            }
            return found;
        }

        List<String> types() {
            List<String> types = new ArrayList<>();
            for (Object data : all) {
                // Unlike get, this casts every value, so a value that is not a JSONObject throws
                // ClassCastException, and a JSONObject without a type adds null.
                types.add(((JSONObject) data).getString("type"));
            }
            return types;
        }
    }
}
