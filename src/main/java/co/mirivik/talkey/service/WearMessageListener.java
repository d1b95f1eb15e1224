/*
 * Turns each received message into a local notification that offers a wearable reply action.
 * onRecvMessage packs the message into an intent for ReplyService and builds a delete intent that
 * sends the CLEAR action to RemoteService. notifyLocal then connects the Google API client made in
 * onCreate, posts the notification and disconnects. Outgoing messages get no handling here.
 */
package co.mirivik.talkey.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.RemoteInput;
import android.util.Log;

import co.mirivik.talkey.R;
import co.mirivik.talkey.common.GooAPIUtils;
import co.mirivik.talkey.message.ListenerService;
import co.mirivik.talkey.message.Message;
import co.mirivik.talkey.message.RecvMessage;
import co.mirivik.talkey.message.RemoteService;
import co.mirivik.talkey.message.SendMessage;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;

public class WearMessageListener extends ListenerService {
    private static final String TAG = WearMessageListener.class.getSimpleName();

    /**
     * Built once in onCreate, then connected and disconnected around every notification in
     * notifyLocal.
     */
    private GoogleApiClient mGooApi;

    @Override
    public void onCreate() {
        super.onCreate();

        mGooApi = new GoogleApiClient.Builder(this).addApi(Wearable.API).build();

        Log.d(TAG, "WearMessageListener created");
    }

    @Override
    public void onRecvMessage(RecvMessage msg) {
        Intent replyIntent = new Intent(this, ReplyService.class);
        msg.encodeTo(replyIntent);
        // The request code and intent are the same for every message, so FLAG_UPDATE_CURRENT swaps
        // in the latest message's extras and a reply goes to the newest sender.
        PendingIntent replyPendingIntent = PendingIntent
                .getService(this, 0, replyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent deleteIntent = new Intent(this, RemoteService.class);
        deleteIntent.setAction("co.mirivik.talkey.message.CLEAR");
        // With no flags, an existing matching PendingIntent is reused unchanged.
        PendingIntent deletePendingIntent = PendingIntent.getService(this, 0, deleteIntent, 0);

        notifyLocal(msg, replyPendingIntent, deletePendingIntent);
    }

    @Override
    public void onSendMessage(SendMessage msg) {}

    private void notifyLocal(RecvMessage msg, PendingIntent replyPendingIntent,
                             PendingIntent deletePendingIntent) {
        // If the connection fails, the message gets no notification at all.
        if (!GooAPIUtils.blockingConnect(mGooApi)) {
            Log.e(TAG, "cannot connect Google API");
            return;
        }

        // Notification.
        RemoteInput remoteInput = new RemoteInput.Builder("co.mirivik.talkey.message.TEXT")
                .setLabel(msg.text)
                .setChoices(msg.replies)
                .build();
        // The RemoteInput shows the message text as its label and the message's canned replies as
        // choices.
        NotificationCompat.Action action = new NotificationCompat.Action.Builder(
                R.drawable.reply, "reply", replyPendingIntent)
                .addRemoteInput(remoteInput).build();
        // The sender's photo becomes the large icon when present, otherwise the bundled background
        // drawable is used.
        Drawable background = null;
        if (msg.getPhotoData() != null) {
            background = new BitmapDrawable(getResources(), msg.getPhotoData());
        } else {
            background = getResources().getDrawable(R.drawable.wear_notification_background);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setLargeIcon(drawableToBitmap(background))
                .setContentTitle(msg.name)
                .setContentText(msg.text)
                .setDeleteIntent(deletePendingIntent)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(Notification.DEFAULT_VIBRATE);
        if (replyPendingIntent != null) {
            // The reply action is added only through WearableExtender, so it appears on the
            // wearable and not on the handheld notification.
            builder.extend(new NotificationCompat.WearableExtender().addAction(action));
        }

        // The fixed NOTIFICATION_ID makes a new message replace the previous notification;
        // ReplyService cancels this id.
        NotificationManagerCompat.from(this).notify(Message.NOTIFICATION_ID, builder.build());
        // Disconnecting here means the next message connects again.
        mGooApi.disconnect();
    }

    /**
     * A BitmapDrawable's own bitmap is returned as is; any other drawable is drawn onto a new
     * screen-sized bitmap. If creation fails the result is null.
     */
    private Bitmap drawableToBitmap (Drawable drawable) {
        Bitmap bitmap = null;

        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            // ARGB_8888 takes 4 bytes per pixel, so a 320×320 display gives a 409,600-byte bitmap.
            bitmap = Bitmap.createBitmap(getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }
}
