/*
 * Shows the test-message list from the tour_page_2 layout as a screen of its own. Tapping an entry
 * sends that text through TalkeyApi.reply as a test RecvMessage from "Talkey". The callback is a
 * PendingIntent that starts RemoteService with the RECV action. It is the same flow as
 * MainActivity's page 2, without the pager.
 */
package co.mirivik.talkey;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import co.mirivik.talkey.message.RecvMessage;
import co.mirivik.talkey.message.RemoteService;
import co.mirivik.talkey.service.TalkeyApi;

public class TestActivity extends Activity implements AdapterView.OnItemClickListener {

  private ListView listview;
  private String[] testStringArray;
  private TalkeyApi mApi;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.tour_page_2);

    init();
  }

  private void init() {

    mApi = new TalkeyApi(this);

    listview = (ListView) findViewById(R.id.listview);

    // The adapter and onItemClick both read this array, so a list position maps directly to a
    // message text.
    testStringArray = this.getResources().getStringArray(R.array.array_test_message);
    listview.setAdapter(new TestAdapter(this, testStringArray));
    listview.setOnItemClickListener(this);
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
    if (testStringArray != null && testStringArray.length > 0) {
      Intent pushIntent = new Intent(this, RemoteService.class);
      pushIntent.setAction("co.mirivik.talkey.message.RECV");

      RecvMessage msg = new RecvMessage();
      msg.from = "Talkey";

  	  msg.text = testStringArray[pos];
      msg.isTest = true;  // this is a test message
      Log.i("TestActivity", "message from=" + msg.from+", text=" + msg.text);

      // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for all taps, so each tap
      // replaces its extras.
      PendingIntent callback =
          PendingIntent.getService(this, 0, pushIntent, PendingIntent.FLAG_UPDATE_CURRENT);

      mApi.reply(msg, callback);
    }
  }
}
