/*
 * Runs queued Intents on the IntentService worker thread and forwards them to other Wearable
 * nodes. A RECV or SEND intent is decoded into its message type and stored as a data item at "/" +
 * action. Each node from GooAPIUtils.getNodes then gets a message on the action path carrying that
 * item's URI. CLEAR only sends an empty message to each node. Each call builds, blocking-connects
 * and disconnects its own GoogleApiClient, and the blocking steps run on the worker thread rather
 * than the UI thread.
 */
package co.mirivik.talkey.message;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import co.mirivik.talkey.common.AssetUtils;
import co.mirivik.talkey.common.GooAPIUtils;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import java.io.FileNotFoundException;
import java.io.IOException;

public
class RemoteService extends IntentService {
    private static final String TAG = RemoteService.class.getSimpleName();

    /**
     * Passes the class's simple name, also the log tag, as the worker name.
     */
    public RemoteService() {
        super(TAG);
    }

    @Override
    public
    void onHandleIntent(Intent intent) {
        // Null intents and null actions are ignored; an unknown action is only logged.
        if (intent == null) return;
        String action = intent.getAction();
        if (action == null) return;

        switch (action) {
            case Message.CLEAR: {
                putClear();
            } break;

            case Message.RECV: {
                RecvMessage msg = new RecvMessage();
                msg.decodeFrom(intent);
                // A message without text, such as an intent missing the text extra, is not sent.
                if( msg.text != null) {
                    Log.i(TAG, "put recv:" + msg.text);
                    putMessage(msg, Message.RECV);
                }
            } break;

            case Message.SEND: {
                SendMessage msg = new SendMessage();
                msg.decodeFrom(intent);
                if( msg.text != null) {
                    Log.i(TAG, "put send:" + msg.text);
                    putMessage(msg, Message.SEND);
                }
            } break;

            default: {
                Log.e(TAG, "not handled action " + action);
            } break;
        }
    }

    /**
     * Only logs when the connection fails; nothing is put or sent.
     */
    public void putMessage(Message msg, String action) {
        GoogleApiClient gooApi = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .build();
        if( !GooAPIUtils.blockingConnect(gooApi) ) {
            Log.e(TAG, "can't connect Google Api");
        } else {
            // The slash-prefixed path is what ListenerService strips to match the action again.
            PutDataMapRequest putReq = PutDataMapRequest.create("/" + action);
            msg.encodeTo(putReq.getDataMap());

            // Only RecvMessage carries a photo. Its photo string is parsed as a URI and loaded
            // through MediaStore. If loading fails, the error is logged and the item is put
            // without the photodata asset.
            if(msg instanceof RecvMessage && ((RecvMessage) msg).photo != null) {
                Bitmap bitmap = null;
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), Uri.parse(((RecvMessage) msg).photo));
                } catch (FileNotFoundException fe) {
                    Log.e(TAG,"putMessage - FileNotFoundException : " + fe.getMessage());
                } catch (IOException ioe) {
                    Log.e(TAG,"putMessage - IOException : " + ioe.getMessage());
                }
                if(bitmap != null) {
                    Asset asset = AssetUtils.createAssetFromBitmap(bitmap);
                    putReq.getDataMap().putAsset("photodata", asset);
                }
            }

            PendingResult<DataApi.DataItemResult> pr =
                    Wearable.DataApi.putDataItem(gooApi, putReq.asPutDataRequest());
            // Blocks until the put completes. Only on success is the stored item's URI, as bytes,
            // sent to each node under the action path.
            DataApi.DataItemResult result = pr.await();
            if (result.getStatus().isSuccess()) {
                byte[] uri = result.getDataItem().getUri().toString().getBytes();
                for (String node : GooAPIUtils.getNodes(gooApi)) {
                    Wearable.MessageApi.sendMessage(gooApi, node, action, uri);
                }
            } else {
                Log.e(TAG, "can't put message data");
            }
            // Reached after either branch of the put result, so the client is released in both.
            gooApi.disconnect();
        }
    }

    /**
     * Sends a CLEAR message with no payload to each node and stores no data item. A failed
     * connection is only logged at debug level.
     */
    public void putClear() {
        GoogleApiClient gooApi = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .build();
        if( !GooAPIUtils.blockingConnect(gooApi) ) {
            Log.d(TAG, "can't connect Google API");
        } else {
            for( String node : GooAPIUtils.getNodes(gooApi) ) {
                Wearable.MessageApi.sendMessage(gooApi, node, Message.CLEAR, null);
            }
            gooApi.disconnect();
            Log.d(TAG, "clear remote notification");
        }
    }
}
