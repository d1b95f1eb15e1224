/*
 * Incoming message with sender, text, display name, photo reference, quick replies and a test
 * flag, copied field by field to and from an Intent or a DataMap under the Message.Keys names.
 * photoData is neither written by encodeTo nor read by decodeFrom. The services move the image
 * separately as a "photodata" Asset, and ListenerService sets it with setPhotoData.
 */
package co.mirivik.talkey.message;

import android.content.Intent;
import android.graphics.Bitmap;

import com.google.android.gms.wearable.DataMap;

public
class RecvMessage implements Message {
    /**
     * Fields start non-null, but decodeFrom(Intent) sets them to null when an extra is missing,
     * which is why RemoteService checks text for null.
     */
    public String from      = "";
    public String text      = "";
    public String name      = "";
    /**
     * Holds a URI string that RemoteService parses to load the bitmap it sends as an Asset.
     */
    public String photo     = "";
    public Bitmap photoData = null;
    public String[] replies = {};
    public boolean isTest   = false;

    @Override
    public
    void encodeTo(Intent intent) {
        intent.putExtra(Keys.FROM, from);
        intent.putExtra(Keys.TEXT, text);
        intent.putExtra(Keys.NAME, name);
        intent.putExtra(Keys.PHOTO, photo);
        intent.putExtra(Keys.REPLIES, replies);
        intent.putExtra(Keys.IS_TEST, isTest);
    }

    @Override
    public
    void decodeFrom(Intent intent) {
        from     = intent.getStringExtra(Keys.FROM);
        text     = intent.getStringExtra(Keys.TEXT);
        name     = intent.getStringExtra(Keys.NAME);
        photo    = intent.getStringExtra(Keys.PHOTO);
        replies  = intent.getStringArrayExtra(Keys.REPLIES);
        // A missing test flag reads as false in both decode methods.
        isTest   = intent.getBooleanExtra(Keys.IS_TEST, false);
    }

    @Override
    public
    void decodeFrom(DataMap dataMap) {
        from    = dataMap.getString(Keys.FROM);
        text    = dataMap.getString(Keys.TEXT);
        name    = dataMap.getString(Keys.NAME);
        photo   = dataMap.getString(Keys.PHOTO);
        replies = dataMap.getStringArray(Keys.REPLIES);
        isTest  = dataMap.getBoolean(Keys.IS_TEST, false);
    }

    @Override
    public
    void encodeTo(DataMap dataMap) {
        dataMap.putString(Keys.FROM, from);
        dataMap.putString(Keys.TEXT, text);
        dataMap.putString(Keys.NAME, name);
        dataMap.putString(Keys.PHOTO, photo);
        dataMap.putStringArray(Keys.REPLIES, replies);
        dataMap.putBoolean(Keys.IS_TEST, isTest);
    }

    public void setPhotoData(Bitmap bitmap) {
        photoData = bitmap;
    }

    public Bitmap getPhotoData(){
        return photoData;
    }
}
