package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Google Play services' wearable data layer: one wearable is paired and connected.
 */
public class NodeApi {
    public static final Node WEARABLE = new Node("wearable");

    public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        return new PendingResult<GetConnectedNodesResult>(new GetConnectedNodesResult());
    }

    public static class GetConnectedNodesResult {
        public List<Node> getNodes() {
            return Collections.singletonList(WEARABLE);
        }
    }
}
