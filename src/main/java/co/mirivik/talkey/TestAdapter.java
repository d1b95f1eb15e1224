package co.mirivik.talkey;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Shows one test message a row; row i is messages[i], as the item click handlers expect.
 */
public class TestAdapter extends ArrayAdapter<String> {
    public TestAdapter(Context context, String[] messages) {
        super(context, android.R.layout.simple_list_item_1, messages);
    }
}
