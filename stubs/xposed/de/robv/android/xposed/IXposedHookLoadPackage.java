/*
 * Stand-in for the Xposed framework API (a host program, not served by the registries here).
 * Only the members this module calls. The framework calls handleLoadPackage on the class named in
 * assets/xposed_init for every app it loads.
 */
package de.robv.android.xposed;

import de.robv.android.xposed.callbacks.XC_LoadPackage;

public interface IXposedHookLoadPackage {
    void handleLoadPackage(XC_LoadPackage.LoadPackageParam lpparam) throws Throwable;
}
