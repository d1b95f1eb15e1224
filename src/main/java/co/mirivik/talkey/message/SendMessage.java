/*
 * Outgoing message with recipient, text and test flag, copied to and from an Intent or a DataMap
 * under the shared Message.Keys names; it has no photo or replies.
 */
package co.mirivik.talkey.message;

import android.content.Intent;

import com.google.android.gms.wearable.DataMap;

public
class SendMessage implements Message {
    public String to    = "";
    public String text  = "";
    public boolean isTest = false;

    @Override
    public
    void encodeTo(Intent intent) {
        intent.putExtra(Keys.TO, to);
        intent.putExtra(Keys.TEXT, text);
        intent.putExtra(Keys.IS_TEST, isTest);
    }

    @Override
    public
    void decodeFrom(Intent intent) {
        // A missing extra leaves to or text null, and RemoteService then skips a null text; a
        // missing test flag reads as false.
        to   = intent.getStringExtra(Keys.TO);
        text = intent.getStringExtra(Keys.TEXT);
        isTest = intent.getBooleanExtra(Keys.IS_TEST, false);
    }

    @Override
    public
    void encodeTo(DataMap dataMap) {
        dataMap.putString(Keys.TO, to);
        dataMap.putString(Keys.TEXT, text);
        dataMap.putBoolean(Keys.IS_TEST, isTest);
    }

    @Override
    public
    void decodeFrom(DataMap dataMap) {
        to   = dataMap.getString(Keys.TO);
        text = dataMap.getString(Keys.TEXT);
        isTest = dataMap.getBoolean(Keys.IS_TEST, false);
    }
}
