// Stand-in for Fabric's Kit (Fabric is not served by the registries here): a library started by Fabric.with().
package io.fabric.sdk.android;

public abstract class Kit {
}
