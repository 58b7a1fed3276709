/*
 * Stand-in for the Xposed framework API (a host program, not served by the registries here).
 * A callback that runs before a hooked method; setting a result there skips the method's body.
 */
package de.robv.android.xposed;

public abstract class XC_MethodHook {
    protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
    }

    /**
     * Carries no method, thisObject or args, unlike Xposed's.
     */
    public static final class MethodHookParam {
        private Object result;
        boolean returnEarly;

        public Object getResult() {
            return result;
        }

        public void setResult(Object result) {
            this.result = result;
            returnEarly = true;
        }
    }
}
