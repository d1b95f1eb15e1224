package co.mirivik.talkey.service;

import android.content.Intent;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.util.Log;

import co.mirivik.talkey.TourActivity;
import co.mirivik.talkey.message.ListenerService;
import co.mirivik.talkey.message.RecvMessage;
import co.mirivik.talkey.message.SendMessage;

public class MobileMessageListner extends ListenerService {
    private static final String TAG = MobileMessageListner.class.getSimpleName();
    private TalkeyApi mApi;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSendMessage(SendMessage msg) {
        if (mApi == null) {
            mApi = new TalkeyApi(this);
        }

        if (msg.isTest) {
            notifyPopup(msg);
        } else {
            sendSMS(msg);
        }
    }

    private void notifyPopup(SendMessage msg) {
        Intent intent = new Intent(this, TourActivity.class);
        intent.setAction("co.mirivik.talkey.message.SEND");
        msg.encodeTo(intent);
        openActivity(intent);
    }

    private void openActivity(Intent intent) {
        if (intent != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                            Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            Log.i(TAG, "open activtiy");
        }
    }

    private void sendSMS(SendMessage msg) {
        if (PhoneNumberUtils.isWellFormedSmsAddress(msg.to)) {
            SmsManager smsManager = SmsManager.getDefault();
            smsManager.sendMultipartTextMessage(msg.to, null, smsManager.divideMessage(msg.text), null, null);
            mApi.setReply(msg.text);
            Log.d(TAG, "send SMS " + msg.to);
        } else {
            Log.w(TAG, "invalid phone number " + msg.to);
        }
    }

    @Override
    public void onRecvMessage(RecvMessage msg) {
        Log.d(TAG, "Can't be here!");
    }
}
