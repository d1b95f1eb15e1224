/*
 * Robolectric test that TestActivity lists the test-message array and, when row 2 is tapped,
 * writes that text to the wearable data items with isTest set.
 */
package co.mirivik.talkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.widget.ListView;

import co.mirivik.talkey.message.Message;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest extends Host {

    @Test
    public void tappedTestMessageGoesToTheWearableAsATest() throws Exception {
        signIn("ann@example.com");
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listview);
        String[] messages = activity.getResources().getStringArray(R.array.array_test_message);
        assertEquals(messages[2], list.getAdapter().getItem(2));

        shadowOf(list).performItemClick(2);
        Uri recv = Uri.parse("wear://local/" + Message.RECV);
        settle(() -> Wearable.DataApi.items.containsKey(recv));

        // Reading with a false default means a missing isTest flag fails the assertion.
        DataMap data = DataMapItem.fromDataItem(Wearable.DataApi.items.get(recv)).getDataMap();
        assertEquals(messages[2], data.getString("text"));
        assertTrue(data.getBoolean("isTest", false));
    }
}
