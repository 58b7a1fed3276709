/*
 * Stand-in for the Xposed framework API (a host program, not served by the registries here).
 * hookMethod records the hook; callHooked is the framework's part, the path a call to a hooked
 * method takes: the before-hooks run in order, and a result set there replaces the call.
 */
package de.robv.android.xposed;

import android.util.Log;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Member;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class XposedBridge {
    private static final Map<Member, List<XC_MethodHook>> hooks = new LinkedHashMap<>();

    private XposedBridge() {
    }

    public static void log(String text) {
        Log.i("Xposed", text);
    }

    public static synchronized void hookMethod(Member hookMethod, XC_MethodHook callback) {
        hooks.computeIfAbsent(hookMethod, m -> new ArrayList<>()).add(callback);
    }

    public static synchronized Set<Member> hookedMethods() {
        return Set.copyOf(hooks.keySet());
    }

    public static Object callHooked(Method method, Object thisObject, Object... args) throws Throwable {
        List<XC_MethodHook> callbacks;
        synchronized (XposedBridge.class) {
            callbacks = new ArrayList<>(hooks.getOrDefault(method, List.of()));
        }
        XC_MethodHook.MethodHookParam param = new XC_MethodHook.MethodHookParam();
        for (XC_MethodHook callback : callbacks) {
            // A throwing callback ends the call here; Xposed logs it and goes on.
            callback.beforeHookedMethod(param);
            if (param.returnEarly) {
                return param.getResult();
            }
        }
        try {
            method.setAccessible(true);
            return method.invoke(thisObject, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
