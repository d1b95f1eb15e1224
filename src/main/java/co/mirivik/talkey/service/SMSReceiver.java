package co.mirivik.talkey.service;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import co.mirivik.talkey.message.RecvMessage;
import co.mirivik.talkey.message.RemoteService;

public class SMSReceiver extends BroadcastReceiver {
    public static final String SMS_RECV_ACTION = "android.provider.Telephony.SMS_RECEIVED";
    private static final String TAG = SMSReceiver.class.getSimpleName();
    private TalkeyApi mApi;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getAction().equals(SMS_RECV_ACTION)) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                ensureTalkeyApi(context);

                // The PDUs of one broadcast are the parts of one message.
                Object[] pdus = (Object[]) bundle.get("pdus");
                RecvMessage msg = new RecvMessage();
                for (Object pdu : pdus) {
                    SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) pdu);
                    msg.from = smsMessage.getOriginatingAddress();
                    msg.text += smsMessage.getDisplayMessageBody();
                }
                Intent replyIntent = new Intent(context, RemoteService.class);
                replyIntent.setAction("co.mirivik.talkey.message.RECV");

                PendingIntent callback = PendingIntent.getService(context, 0, replyIntent,
                                                                  PendingIntent.FLAG_UPDATE_CURRENT);

                mApi.reply(msg, callback);

                Log.d(TAG, "sms from " + msg.from);
            }
        }
    }

    private void ensureTalkeyApi(Context context) {
        if (mApi == null) {
            mApi = new TalkeyApi(context);
            Log.d(TAG, "init TalkeyApi");
        }
    }
}
