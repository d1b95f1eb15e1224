/*
 * Handles the reply action from the incoming-message notification on IntentService's worker
 * thread. It reads the typed or chosen text from the RemoteInput results and clears the
 * notification. It then decodes the received message from the same intent and asks RemoteService,
 * with the SEND action, to send the text back to that message's sender.
 */
package co.mirivik.talkey.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.RemoteInput;
import android.util.Log;

import co.mirivik.talkey.message.Message;
import co.mirivik.talkey.message.RecvMessage;
import co.mirivik.talkey.message.RemoteService;
import co.mirivik.talkey.message.SendMessage;

public class ReplyService extends IntentService {
    private static final String TAG = ReplyService.class.getSimpleName();

    public ReplyService() {
        super(TAG);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        if (intent != null) {
            Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
            // Null when the intent carries no RemoteInput results; then nothing is cancelled or
            // sent.
            if (remoteInput != null) {
                // The key must match the one given to RemoteInput.Builder in WearMessageListener.
                String text = remoteInput.getString("co.mirivik.talkey.message.TEXT");
                Log.d(TAG, "remoteInput: " + text);

                NotificationManagerCompat.from(this).cancel(Message.NOTIFICATION_ID);

                RecvMessage recvMsg = new RecvMessage();
                SendMessage sendMsg = new SendMessage();
                // Works because WearMessageListener encoded the received message into this intent
                // before wrapping it in the reply PendingIntent.
                recvMsg.decodeFrom(intent);

                sendMsg.isTest = recvMsg.isTest;
                sendMsg.to = recvMsg.from;
                sendMsg.text = text;
                Intent sendIntent = new Intent(this, RemoteService.class);
                sendIntent.setAction("co.mirivik.talkey.message.SEND");
                sendMsg.encodeTo(sendIntent);
                startService(sendIntent);
            }
        }
    }
}
