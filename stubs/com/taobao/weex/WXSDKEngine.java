// Stand-in for the Weex host's engine: the module and component classes registered by name (no JS engine).
package com.taobao.weex;

import com.taobao.weex.common.WXException;

import java.util.LinkedHashMap;
import java.util.Map;

public class WXSDKEngine {
    public static final Map<String, Class<?>> modules = new LinkedHashMap<>();
    public static final Map<String, Class<?>> components = new LinkedHashMap<>();

    public static void registerModule(String name, Class<?> moduleClass) throws WXException {
        if (name == null || moduleClass == null || modules.containsKey(name)) {
            throw new WXException("cannot register module " + name);
        }
        modules.put(name, moduleClass);
    }

    public static void registerComponent(String type, Class<?> componentClass) throws WXException {
        if (type == null || componentClass == null || components.containsKey(type)) {
            throw new WXException("cannot register component " + type);
        }
        components.put(type, componentClass);
    }

    /** A module the host creates once per page instance and destroys with the page. */
    public abstract static class DestroyableModule {
        public WXSDKInstance mWXSDKInstance;

        public abstract void destroy();

        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        }

        public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        }
    }
}
