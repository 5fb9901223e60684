// Stand-in for the Fabric SDK's io.fabric.sdk.android.Kit (crash reporting is a service not rebuilt here).
package io.fabric.sdk.android;

/** A service that Fabric.with starts. */
public abstract class Kit {
    /** Called once by Fabric.with. */
    protected void onStart() {
    }
}
