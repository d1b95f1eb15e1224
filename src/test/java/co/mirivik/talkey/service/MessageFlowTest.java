/*
 * Tests the path of an SMS from the phone to the wearable and of a reply back, under Robolectric.
 * The Contacts provider makes Bob the only known contact, and receiveSms broadcasts handcrafted
 * PDUs to SMSReceiver's action. The wearable side is driven by put and deliver: put starts
 * RemoteService with an encoded message so that it creates a data item, and deliver hands that
 * item to a WearableListenerService as a changed-data event. Results are read from
 * Wearable.DataApi.items, Wearable.MessageApi.sent, the notification manager's shadow and
 * ShadowSmsManager. The @Before step runs before each test, so each one starts signed in with Bob
 * known.
 */
package co.mirivik.talkey.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.RemoteInput;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.SmsManager;

import co.mirivik.talkey.Host;
import co.mirivik.talkey.TourActivity;
import co.mirivik.talkey.message.Message;
import co.mirivik.talkey.message.RecvMessage;
import co.mirivik.talkey.message.RemoteService;
import co.mirivik.talkey.message.SendMessage;

import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MessageFlowTest extends Host {
    private static final String BOB = "+15551234567";
    /**
     * Session token from signIn; the first test posts it with a reply so the reply is stored for
     * Ann's account.
     */
    private String token;

    /** The phone's contacts: only Bob is known. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Answers with the caller's own projection and adds the row ("Bob", null) only when the
         * URI's last segment equals BOB, so any other number gives an empty cursor. The row has
         * two values, so MatrixCursor.addRow throws IllegalArgumentException unless the projection
         * has exactly two columns.
         */
        @Override public Cursor query(Uri uri, String[] columns, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(columns);
            if (BOB.equals(uri.getLastPathSegment())) cursor.addRow(new Object[] {"Bob", null});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
    }

    @Before
    public void signInWithAContact() throws Exception {
        token = signIn("ann@example.com");
        // Registers Contacts under the contacts authority, so lookups through ContactsContract
        // URIs resolve to it instead of an empty contacts database.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    @Test
    public void incomingSmsReachesTheWearableWithSuggestedReplies() throws Exception {
        // Stores "On my way" as a reply for Ann first, so the relayed message must carry it as its
        // only suggested reply.
        post("/talkey/reply", new JSONObject().put("email", "ann@example.com").put("token", token).put("reply", "On my way"));

        receiveSms("Are you coming?");
        // The SMS is handled off the test thread, so the test waits until the RECV item exists
        // before reading it.
        settle(() -> item(Message.RECV) != null);

        DataMap data = DataMapItem.fromDataItem(item(Message.RECV)).getDataMap();
        assertEquals(BOB, data.getString("from"));
        assertEquals("Bob", data.getString("name"));
        assertEquals("Are you coming?", data.getString("text"));
        assertArrayEquals(new String[] {"On my way"}, data.getStringArray("replies"));
        // The first message must go to node "wearable" on the RECV path, with the item's URI
        // string as its bytes, so the wearable can find the item.
        MessageApi.Sent sent = Wearable.MessageApi.sent.get(0);
        assertEquals("wearable", sent.nodeId);
        assertEquals(Message.RECV, sent.path);
        assertEquals(item(Message.RECV).getUri().toString(), new String(sent.data));
    }

    @Test
    public void refusedReplyRequestForwardsNothing() throws Exception {
        // Replaces the saved token with one the server never issued, so the server answers the
        // reply request with INVALID_ACCESS_TOKEN.
        new TalkeyApi(app).setAccountToken("stale");
        receiveSms("Are you coming?");
        // A refused request puts no item, so the test cannot wait for one; it waits for the second
        // service run and then checks that nothing was put.
        settle(() -> servicesRun == 2);
        assertTrue(Wearable.DataApi.items.isEmpty());
    }

    @Test
    public void wearableNotifiesAndClearsWhenDismissed() throws Exception {
        Notification shown = notifyWearable();

        assertEquals("Bob", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Are you coming?", shown.extras.getString(Notification.EXTRA_TEXT));
        // The first wearable action's remote input must offer the message's replies as its
        // choices, in order.
        RemoteInput input = new Notification.WearableExtender(shown).getActions().get(0).getRemoteInputs()[0];
        assertArrayEquals(new CharSequence[] {"Yes", "No"}, input.getChoices());

        // Starts the service saved in the delete intent, as the system would when the notification
        // is dismissed; the newest message sent must then be CLEAR to the wearable.
        app.startService(shadowOf(shown.deleteIntent).getSavedIntent());
        runStartedServices();
        MessageApi.Sent clear = Wearable.MessageApi.sent.get(Wearable.MessageApi.sent.size() - 1);
        assertEquals(Message.CLEAR, clear.path);
        assertEquals("wearable", clear.nodeId);
    }

    @Test
    public void replyOnTheWearableIsPutForThePhone() throws Exception {
        Notification.Action reply = new Notification.WearableExtender(notifyWearable()).getActions().get(0);
        // Copies the action's saved intent, and the reply results are then added to that copy, as
        // a spoken or chosen reply on the wearable would add them.
        Intent answer = new Intent(shadowOf(reply.actionIntent).getSavedIntent());
        Bundle results = new Bundle();
        results.putString(Message.TEXT, "On my way");
        RemoteInput.addResultsToIntent(reply.getRemoteInputs(), answer, results);

        app.startService(answer);
        runStartedServices();

        // Answering must cancel the notification and put a SEND item addressed to the original
        // sender.
        assertNull(shadowOf(notifications()).getNotification(Message.NOTIFICATION_ID));
        DataMap send = DataMapItem.fromDataItem(item(Message.SEND)).getDataMap();
        assertEquals(BOB, send.getString("to"));
        assertEquals("On my way", send.getString("text"));
    }

    @Test
    public void multipartSmsIsOneMessage() throws Exception {
        // Two PDUs in one broadcast: the wearable must get the joined text, and exactly one
        // message, not one for each part.
        receiveSms("Are you ", "coming?");
        settle(() -> item(Message.RECV) != null);

        assertEquals("Are you coming?", DataMapItem.fromDataItem(item(Message.RECV)).getDataMap().getString("text"));
        assertEquals(1, Wearable.MessageApi.sent.size());
    }

    @Test
    public void phoneSendsTheReplyAndSuggestsItNextTime() throws Exception {
        SendMessage reply = send(BOB, false);
        // The text is long enough that the phone must split it into more than one SMS part; the
        // parts must join back to the exact text.
        reply.text = "On my way, but the train is late and I will be there in about twenty minutes. "
                + "Start without me if you must, and keep a seat for me near the door, please. Thanks a lot!";
        // Hands the SEND item straight to a new phone-side listener, in place of a data change
        // arriving from the wearable.
        deliver(Robolectric.buildService(MobileMessageListner.class).create().get(), put(reply));

        ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals(BOB, sms.getDestinationAddress());
        assertTrue(sms.getParts().size() > 1);
        assertEquals(reply.text, String.join("", sms.getParts()));
        // After the send, a new SMS must suggest exactly the sent text, so sending must also
        // record the reply on the server.
        receiveSms("Where are you?");
        settle(() -> item(Message.RECV) != null);
        assertArrayEquals(new String[] {reply.text},
                DataMapItem.fromDataItem(item(Message.RECV)).getDataMap().getStringArray("replies"));
    }

    @Test
    public void invalidNumberSendsNothingAndTestMessagePopsUp() throws Exception {
        // The same listener instance handles both deliveries below.
        MobileMessageListner phone = Robolectric.buildService(MobileMessageListner.class).create().get();
        // A destination that is not a phone number must send no SMS.
        deliver(phone, put(send("not a number", false)));
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());

        // A test message addressed to "Talkey" must open TourActivity with action SEND and the
        // text as an extra, and still send no SMS.
        deliver(phone, put(send("Talkey", true)));
        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals(TourActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals(Message.SEND, popup.getAction());
        assertEquals("On my way", popup.getStringExtra("text"));
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());
    }

    /**
     * Puts a RecvMessage from Bob with the choices Yes and No, delivers it to a new
     * WearMessageListener and returns whatever notification is then posted under NOTIFICATION_ID.
     */
    private Notification notifyWearable() throws Exception {
        RecvMessage msg = new RecvMessage();
        msg.from = BOB;
        msg.name = "Bob";
        msg.text = "Are you coming?";
        msg.replies = new String[] {"Yes", "No"};
        deliver(Robolectric.buildService(WearMessageListener.class).create().get(), put(msg));
        return shadowOf(notifications()).getNotification(Message.NOTIFICATION_ID);
    }

    /**
     * Builds a SendMessage with the fixed text "On my way"; tests that need other text overwrite
     * the field afterwards.
     */
    private static SendMessage send(String to, boolean isTest) {
        SendMessage msg = new SendMessage();
        msg.to = to;
        msg.text = "On my way";
        msg.isTest = isTest;
        return msg;
    }

    /** Has RemoteService put the message, as the reply callback or ReplyService does. */
    private DataItem put(Message msg) throws Exception {
        // Any message that is not a RecvMessage goes out with the SEND action.
        String action = msg instanceof RecvMessage ? Message.RECV : Message.SEND;
        Intent intent = new Intent(app, RemoteService.class).setAction(action);
        msg.encodeTo(intent);
        app.startService(intent);
        runStartedServices();
        return item(action);
    }

    private static void deliver(WearableListenerService listener, DataItem item) {
        // Calls onDataChanged directly with a one-event TYPE_CHANGED buffer, so the listener runs
        // on the test thread without any wearable connection.
        listener.onDataChanged(new DataEventBuffer(Collections.singletonList(new DataEvent(DataEvent.TYPE_CHANGED, item))));
    }

    private static DataItem item(String action) {
        return Wearable.DataApi.items.get(Uri.parse("wear://local/" + action));
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** One broadcast of SMS-DELIVER PDUs from Bob, a part each, their text in UCS-2. */
    private void receiveSms(String... parts) {
        Object[] pdus = new Object[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // Each part becomes its own PDU with a UCS-2 body; for example, "Are you coming?" has
            // 15 characters and gives 30 bytes.
            byte[] body = parts[i].getBytes(StandardCharsets.UTF_16BE);
            ByteArrayOutputStream pdu = new ByteArrayOutputStream();
            // A fixed header whose last byte is the body's length; write(int) keeps only the low
            // eight bits, so a part must stay within 127 characters for the length to fit.
            for (int b : new int[] {0x00, 0x04, 0x0B, 0x91, 0x51, 0x55, 0x21, 0x43, 0x65, 0xF7, 0x00, 0x08,
                    0x62, 0x21, 0x71, 0x51, 0x00, 0x00, 0x00, body.length}) {
                pdu.write(b);
            }
            pdu.write(body, 0, body.length);
            pdus[i] = pdu.toByteArray();
        }
        app.sendBroadcast(new Intent(SMSReceiver.SMS_RECV_ACTION).putExtra("pdus", pdus));
    }
}
