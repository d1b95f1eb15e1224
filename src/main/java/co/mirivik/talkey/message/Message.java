/*
 * Shared contract for both message types. It defines the strings used as Intent actions and as
 * Wearable data and message paths, the key names for fields, and methods to copy a message to and
 * from a DataMap or an Intent.
 */
package co.mirivik.talkey.message;

import android.content.Intent;

import com.google.android.gms.wearable.DataMap;

public
interface Message {
    // default setting
    int NOTIFICATION_ID     = 34455;

    // for Intent and DataEvent Path
    String SEND     = "co.mirivik.talkey.message.SEND";
    String RECV     = "co.mirivik.talkey.message.RECV";

    // for Communicate between wear and hand-held devices
    String TEXT     = "co.mirivik.talkey.message.TEXT";
    String CLEAR    = "co.mirivik.talkey.message.CLEAR";

    // for DataMap & Bundle
    interface Keys {
        String FROM     = "from";
        String TO       = "to";
        String TEXT     = "text";
        String NAME     = "name";
        String PHOTO    = "photo";
        /**
         * Same name the services use as a literal for the photo Asset.
         */
        String PHOTODATA= "photodata";
        String REPLIES  = "replies";
        String IS_TEST  = "isTest";
    }

    void encodeTo(DataMap dataMap);

    void decodeFrom(DataMap dataMap);

    void encodeTo(Intent intent);

    void decodeFrom(Intent intent);
}
