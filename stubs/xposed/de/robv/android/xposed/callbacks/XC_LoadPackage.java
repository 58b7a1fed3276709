/*
 * Stand-in for the Xposed framework API (a host program, not served by the registries here).
 * What the framework hands to handleLoadPackage about the app being loaded.
 */
package de.robv.android.xposed.callbacks;

import android.content.pm.ApplicationInfo;

public abstract class XC_LoadPackage {
    /**
     * Unlike Xposed's LoadPackageParam, this stub has no processName or isFirstApplication field.
     */
    public static final class LoadPackageParam {
        public String packageName;
        public ClassLoader classLoader;
        public ApplicationInfo appInfo;
    }
}
