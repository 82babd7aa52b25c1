/*
 * Stand-in for a Fabric kit (can't run here); see Fabric.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
