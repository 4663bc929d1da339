// Stand-in for the Mobvoi watch link SDK (com.mobvoi.android.wearable.Node).
package com.mobvoi.android.wearable;

/**
 * A device on the other end of the watch link.
 */
public interface Node {

    String getId();

    String getDisplayName();
}
