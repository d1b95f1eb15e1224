/*
 * Blocking helpers for a GoogleApiClient: one connects with a ten-second timeout, the other
 * collects the ids of connected Wearable nodes. Both block the calling thread, so call them off
 * the main thread, and connect the client before asking for its nodes.
 */
package co.mirivik.talkey.common;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.Collection;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

public class GooAPIUtils {
    /**
     * Returns true at once when already connected; otherwise it returns true only if the connect
     * attempt succeeds within 10 seconds and the client then reports connected.
     */
    public static boolean blockingConnect(GoogleApiClient client) {
        if (!client.isConnected()) {
            ConnectionResult result =
                    client.blockingConnect(10L, TimeUnit.SECONDS);
            if (!result.isSuccess() || !client.isConnected())
                return false;
        }
        return true;
    }

    public static Collection<String> getNodes(GoogleApiClient client) {
        // A set, so a node id seen twice appears once; with no connected nodes the result is an
        // empty set.
        Collection<String> results = new HashSet<String>();
        NodeApi.GetConnectedNodesResult nodes =
                Wearable.NodeApi.getConnectedNodes(client).await();
        for (Node node : nodes.getNodes()) {
            results.add(node.getId());
        }
        return results;
    }
}
