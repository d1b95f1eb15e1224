/*
 * Receives Wearable data-item changes and turns those on the message paths into RecvMessage or
 * SendMessage objects for subclass handlers. onCreate builds one GoogleApiClient. For each
 * matching event, getMessageData connects that client, reads from it and disconnects it.
 * Subclasses supply onRecvMessage and onSendMessage, which are called after the message is
 * decoded.
 */
package co.mirivik.talkey.message;

import android.graphics.Bitmap;
import android.util.Log;

import co.mirivik.talkey.common.AssetUtils;
import co.mirivik.talkey.common.GooAPIUtils;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import java.util.List;

abstract public
class ListenerService extends WearableListenerService {
    private static final String TAG = ListenerService.class.getSimpleName();

    private GoogleApiClient mGooApi;

    @Override
    public void onCreate() {
        super.onCreate();

        mGooApi = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .build();
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        // Freezes the buffer's events into a list so they stay usable while each one is decoded,
        // which includes a blocking connect.
        List<DataEvent> events = FreezableUtils.freezeIterable(dataEvents);
        for (DataEvent event : events) {
            switch (event.getType()) {
                case DataEvent.TYPE_CHANGED: {
                    // Drops the leading slash from the item path. RemoteService puts items at "/"
                    // + action, so "/co.mirivik.talkey.message.RECV" becomes Message.RECV. Other
                    // paths are ignored.
                    String path = event.getDataItem().getUri().getPath().substring(1);
                    if (path.equals(Message.RECV)) {
                        RecvMessage msg = new RecvMessage();
                        getMessageData(event, msg);
                        onRecvMessage(msg);
                        Log.d(TAG, "onRecvMessage: " + msg.text);
                    } else if (path.equals(Message.SEND)) {
                        SendMessage msg = new SendMessage();
                        getMessageData(event, msg);
                        onSendMessage(msg);
                        Log.d(TAG, "onSendMessage: " + msg.text);
                    }
                }
                break;

                // Deleted items are only logged.
                case DataEvent.TYPE_DELETED: {
                    String uri = event.getDataItem().getUri().getPath();
                    Log.d(TAG, "DataItem deleted: " + uri);
                }
                break;
            }
        }
    }

    /**
     * Connects the shared client, fills msg from the item's DataMap, loads the optional
     * "photodata" asset into a bitmap, then disconnects. If the connection fails, msg keeps its
     * default field values and the caller still passes it on.
     */
    private void getMessageData(DataEvent event, Message msg) {
        if (!GooAPIUtils.blockingConnect(mGooApi)) {
            Log.e(TAG, "can't connect Google Api");
        } else {
            DataItem item = event.getDataItem();
            DataMap dataMap = DataMapItem.fromDataItem(item).getDataMap();
            msg.decodeFrom(dataMap);

            // The photo travels as an Asset beside the plain DataMap values, which decodeFrom
            // alone does not read.
            Asset profileAsset = dataMap.getAsset("photodata");
            if (profileAsset != null) {
                Bitmap bitmap = AssetUtils.loadBitmapFromAsset(mGooApi, profileAsset);
                ((RecvMessage) msg).setPhotoData(bitmap);
            }

            mGooApi.disconnect();
        }
    }

    public abstract void onRecvMessage(RecvMessage msg);
    public abstract void onSendMessage(SendMessage msg);
}
