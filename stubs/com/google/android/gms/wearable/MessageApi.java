/*
 * Messages are only recorded and succeed even for unknown nodes, while Play services delivers them
 * or fails.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Google Play services' wearable data layer: keeps each message sent to a node, in order.
 */
public class MessageApi {
    public final List<Sent> sent = Collections.synchronizedList(new ArrayList<Sent>());

    public PendingResult<Status> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
        sent.add(new Sent(nodeId, path, data));
        return new PendingResult<Status>(new Status(ConnectionResult.SUCCESS));
    }

    public static class Sent {
        public final String nodeId;
        public final String path;
        public final byte[] data;

        Sent(String nodeId, String path, byte[] data) {
            this.nodeId = nodeId;
            this.path = path;
            this.data = data;
        }
    }
}
