// The host's part, as the uni-app host does it, under Robolectric: it creates the app, calls the plug-in's
// TRTCAppProxy.onCreate, opens a page and plays a page script (-Dpage=FILE) line by line as the page's JS would.
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.tencent.imsdk.v2.IMServer;
import com.tencent.trtc.TRTCServer;
import com.tx.trtc.TRTCAppProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HostExample {
    /**
     * The app Robolectric provides; the plug-in's proxy is created on it, and grant and deny lines
     * record permission state on its shadow.
     */
    private Application application;
    /**
     * The single page Activity; the page's instance, permission checks and the for-result intents
     * the plug-in starts all go through it.
     */
    private Activity page;
    private WXSDKInstance instance;
    /**
     * Module objects by registered name, made on first use by module(); insertion order is the
     * order in which answer() delivers results to them.
     */
    private final Map<String, Object> modules = new LinkedHashMap<>();
    /**
     * Components by the ref given on a new line; run() looks a target up here before the module
     * registry, so a ref equal to a module name hides that module.
     */
    private final Map<String, WXComponent> components = new LinkedHashMap<>();
    /**
     * For-result intents that settle() collected from the page; each grant or deny line takes out
     * at most one of them.
     */
    private final List<ShadowActivity.IntentForResult> requests = new ArrayList<>();
    /**
     * Controllers of activities the plug-in started; settle() pauses, stops and destroys each one
     * once it is finishing, and drops it from this list.
     */
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /**
     * The action and extra name of the intent a runtime permission request leaves on the page;
     * answer() matches the action and reads the requested names from the extra.
     */
    private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    private static final String REQUEST_PERMISSIONS_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";

    /**
     * Lines are trimmed, and blank ones and those starting with # are skipped; every other line is
     * echoed after > and run, and a failure prints ! with its cause instead of ending the script.
     */
    @Test
    public void play() throws Exception {
        application = RuntimeEnvironment.getApplication();
        // Storage is marked mounted before the proxy's onCreate runs, so anything that checks
        // storage during setup already sees it mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new TRTCAppProxy().onCreate(application);
        page = Robolectric.buildActivity(Activity.class).setup().get();
        // fireEvent is overridden to print ref, type and data as JSON, so component events appear
        // in the output line by line.
        instance = new WXSDKInstance(page) {
            @Override
            public void fireEvent(String ref, String type, Map<String, Object> data) {
                System.out.println(ref + " " + type + " " + JSON.toJSONString(data));
            }
        };
        for (String line : Files.readAllLines(Paths.get(System.getProperty("page")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // Threads alive before the line runs; busy() waits only on threads that are new since
            // this snapshot.
            Set<Thread> before = Thread.getAllStackTraces().keySet();
            try {
                run(line);
            } catch (Exception e) {
                // Reflective calls wrap the plug-in's exception in InvocationTargetException, so
                // the cause is printed when there is one.
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                System.out.println("! " + cause);
            }
            // Runs after a failure too, so work queued before the exception still settles before
            // the next line.
            settle(before);
        }
    }

    /**
     * The first word picks the command and the rest is its argument text. Example: chat.login
     * [{"userId":"a"}] splits at the last dot into target chat and method login, with the JSON
     * array as arguments.
     */
    private void run(String line) throws Exception {
        String[] words = line.split("\\s+", 2);
        String rest = words.length > 1 ? words[1] : "";
        if (words[0].equals("wait")) {
            // wait N advances the paused main looper by N milliseconds, running every task that
            // falls due within that time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(rest.trim())));
        } else if (words[0].equals("grant") || words[0].equals("deny")) {
            answer(rest.trim(), words[0].equals("grant"));
        } else if (words[0].equals("new")) {
            // new TYPE REF [PROPS]: the split limit of 3 keeps spaces inside the props JSON, which
            // defaults to an empty object.
            String[] parts = rest.split("\\s+", 3);
            create(parts[0], parts[1], parts.length > 2 ? parts[2] : "{}");
        } else if (words[0].equals("peer.im") || words[0].equals("peer.rtc")) {
            String[] parts = rest.split("\\s+", 2);
            // Static calls on the peer server classes: the target is null and the argument count
            // must match the method exactly.
            Class<?> server = words[0].equals("peer.im") ? IMServer.class : TRTCServer.class;
            call(server, null, parts[0], parts.length > 1 ? parts[1] : "[]", false);
        } else {
            // lastIndexOf lets the target itself contain dots; a word with no dot makes substring
            // throw, which play reports as a ! line.
            int dot = words[0].lastIndexOf('.');
            String target = words[0].substring(0, dot);
            String method = words[0].substring(dot + 1);
            Object object = components.containsKey(target) ? components.get(target) : module(target);
            // A line with no argument text is called with an empty JSON array.
            call(object.getClass(), object, method, rest.isEmpty() ? "[]" : rest, true);
        }
    }

    /**
     * Creates a registered module once and caches it; mWXSDKInstance is set before it is cached,
     * so every call and every result delivery sees the page's instance.
     */
    private Object module(String name) throws Exception {
        if (!modules.containsKey(name)) {
            Class<?> moduleClass = WXSDKEngine.modules.get(name);
            if (moduleClass == null) {
                throw new IllegalArgumentException("no module " + name);
            }
            WXSDKEngine.DestroyableModule module = (WXSDKEngine.DestroyableModule) moduleClass.newInstance();
            module.mWXSDKInstance = instance;
            modules.put(name, module);
        }
        return modules.get(name);
    }

    /** Rendering: the component is built, its host view created, then its attributes applied. */
    private void create(String type, String ref, String props) throws Exception {
        Class<?> componentClass = WXSDKEngine.components.get(type);
        if (componentClass == null) {
            throw new IllegalArgumentException("no component " + type);
        }
        // Built through the (instance, parent, data) constructor with no parent container; the ref
        // and type go into the BasicComponentData.
        WXComponent component = (WXComponent) componentClass
                .getConstructor(WXSDKInstance.class, com.taobao.weex.ui.component.WXVContainer.class, BasicComponentData.class)
                .newInstance(instance, null, new BasicComponentData(ref, type));
        // Stored before createView, so the ref is known to later lines even if view creation or a
        // property throws.
        components.put(ref, component);
        component.createView();
        // Each prop is applied by every public method whose WXComponentProp name matches its key,
        // with the value cast to that method's first parameter type; a key with no such method is
        // ignored.
        for (Map.Entry<String, Object> prop : JSON.parseObject(props).entrySet()) {
            for (Method method : componentClass.getMethods()) {
                WXComponentProp annotation = method.getAnnotation(WXComponentProp.class);
                if (annotation != null && annotation.name().equals(prop.getKey())) {
                    method.invoke(component, convert(prop.getValue(), method.getParameterTypes()[0]));
                }
            }
        }
    }

    /**
     * JS methods are matched by name and the JSMethod annotation only, and the first match in
     * getMethods order wins; extra arguments are ignored and missing ones stay null. Other methods
     * must also take exactly as many parameters as the array has.
     */
    private void call(Class<?> type, Object target, String name, String json, boolean jsMethod) throws Exception {
        JSONArray args = JSON.parseArray(json);
        for (Method method : type.getMethods()) {
            if (!method.getName().equals(name) || (jsMethod && method.getAnnotation(JSMethod.class) == null)
                    || (!jsMethod && method.getParameterTypes().length != args.size())) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] values = new Object[types.length];
            for (int i = 0; i < types.length && i < args.size(); i++) {
                values[i] = convert(args.get(i), types[i]);
            }
            // Peer calls pass a null target, which reflection accepts for static methods; a
            // non-void result is printed after =>.
            Object result = method.invoke(target, values);
            if (method.getReturnType() != void.class) {
                System.out.println("=> " + JSON.toJSONString(result));
            }
            return;
        }
        // Reached when no public method fits the name, annotation and count rules above.
        throw new IllegalArgumentException("no method " + name);
    }

    /**
     * A JSCallback parameter takes the JSON value as a label and becomes a callback that prints
     * it: "cb" gives lines starting cb invoke or cb keepAlive. Other values go through fastjson's
     * TypeUtils.cast to the parameter type.
     */
    private Object convert(Object value, Class<?> type) {
        if (type == JSCallback.class) {
            final String name = String.valueOf(value);
            return new JSCallback() {
                public void invoke(Object data) {
                    System.out.println(name + " invoke " + JSON.toJSONString(data));
                }

                public void invokeAndKeepAlive(Object data) {
                    System.out.println(name + " keepAlive " + JSON.toJSONString(data));
                }
            };
        }
        return TypeUtils.cast(value, type, ParserConfig.getGlobalInstance());
    }

    /** The user answers the pending request: the host hands the result to the page's modules and components. */
    private void answer(String permission, boolean granted) {
        // SYSTEM_ALERT_WINDOW is no runtime permission; it is answered through the overlay setting
        // and an activity result instead.
        boolean overlay = permission.equals("SYSTEM_ALERT_WINDOW");
        // Short names get the android.permission. prefix, so CAMERA becomes
        // android.permission.CAMERA; a name containing a dot is used as given.
        String name = permission.contains(".") ? permission : "android.permission." + permission;
        if (overlay) {
            ShadowSettings.setCanDrawOverlays(granted);
        } else if (granted) {
            shadowOf(application).grantPermissions(name);
        } else {
            shadowOf(application).denyPermissions(name);
        }
        ShadowActivity.IntentForResult request = null;
        // The last pending request with the matching action wins; with none pending, only the
        // grant state changes and nobody is told.
        for (ShadowActivity.IntentForResult pending : requests) {
            if ((overlay ? Settings.ACTION_MANAGE_OVERLAY_PERMISSION : REQUEST_PERMISSIONS).equals(pending.intent.getAction())) {
                request = pending;
            }
        }
        if (request == null) {
            return;
        }
        requests.remove(request);
        // Overlay answers go out as RESULT_OK or RESULT_CANCELED through onActivityResult, to each
        // module first and then each component.
        if (overlay) {
            for (Object module : modules.values()) {
                ((WXSDKEngine.DestroyableModule) module).onActivityResult(request.requestCode, granted ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
            }
            for (WXComponent component : components.values()) {
                component.onActivityResult(request.requestCode, granted ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
            }
            return;
        }
        // The request is over for the page Activity too, so that it lets the next one through.
        ReflectionHelpers.setField(Activity.class, page, "mHasCurrentPermissionsRequest", false);
        // Results are read back per requested name from the page's permission state, not from this
        // answer alone: a request for CAMERA and RECORD_AUDIO after grant CAMERA, with
        // RECORD_AUDIO never granted, yields GRANTED then DENIED.
        String[] names = request.intent.getStringArrayExtra(REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = page.checkSelfPermission(names[i]) == PackageManager.PERMISSION_GRANTED
                    ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // Modules hear the result before components, each group in creation order.
        for (Object module : modules.values()) {
            ((WXSDKEngine.DestroyableModule) module).onRequestPermissionsResult(request.requestCode, names, results);
        }
        for (WXComponent component : components.values()) {
            component.onRequestPermissionsResult(request.requestCode, names, results);
        }
    }

    /** After each line: what is due on the main looper runs, and what the plug-in started is launched. */
    private void settle(Set<Thread> before) throws Exception {
        // At most 500 rounds; a busy round sleeps 10 ms, so waiting on background work ends after
        // about five seconds even if it never finishes.
        for (int round = 0; round < 500; round++) {
            // What is due on the main looper runs first, since it may start activities, services
            // or threads.
            shadowOf(Looper.getMainLooper()).idle();
            // Nothing is launched while background work is still running; the next round idles the
            // looper again after the sleep.
            if (busy(before)) {
                Thread.sleep(10);
                continue;
            }
            // Activities started for result from the page are the permission and overlay requests;
            // they stay pending until a grant or deny line answers them.
            for (ShadowActivity.IntentForResult request; (request = shadowOf(page).getNextStartedActivityForResult()) != null; ) {
                requests.add(request);
            }
            // Iterates a copy, because finished controllers are removed from the list inside the
            // loop.
            for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
                if (controller.get().isFinishing()) {
                    controller.pause().stop().destroy();
                    activities.remove(controller);
                }
            }
            // One started activity per round: it is built and set up with its intent, then the
            // loop goes round again so whatever it starts is handled too.
            Intent intent = shadowOf(application).getNextStartedActivity();
            if (intent != null) {
                // An intent with no component names a system screen; only its action is printed
                // and nothing is built.
                if (intent.getComponent() == null) {
                    System.out.println("started " + intent.getAction());
                } else {
                    System.out.println("started " + intent.getComponent().getClassName());
                    activities.add(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup());
                }
                continue;
            }
            // Services are taken only when no activity is pending; the loop ends once neither is.
            Intent service = shadowOf(application).getNextStartedService();
            if (service == null) {
                break;
            }
            System.out.println("started " + service.getComponent().getClassName());
            // The service is created and sent one start command with flags 0 and start id 1.
            Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(android.app.Service.class), service).create().startCommand(0, 1);
        }
    }

    /** Background work the line started: AsyncTask jobs and threads of its own. */
    private boolean busy(Set<Thread> before) {
        // AsyncTask's shared pool counts as busy while any job is active or queued.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
            return true;
        }
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // A thread counts when it is new since the snapshot and still alive; threads named
            // AsyncTask are left to the pool check above, since idle pool threads stay alive after
            // their jobs end.
            if (!before.contains(thread) && thread.isAlive() && !thread.getName().startsWith("AsyncTask")) {
                return true;
            }
        }
        return false;
    }
}
