/*
 * Runs the tour as a standalone pager: three tour pages, then the main page, with indicator dots
 * for the tour pages. Unlike MainActivity, it does no login check and plays no videos itself.
 * onCreate calls onPageSelected(0) directly so the indicators are set and the welcome test message
 * is sent before any swipe. Later SEND intents delivered to this instance carry a SendMessage from
 * the user. That message is shown in a dialog, and confirming it jumps to the main page. Back
 * walks the pager one page toward the start and only leaves the activity from page 0.
 */
package co.mirivik.talkey;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import co.mirivik.talkey.message.RecvMessage;
import co.mirivik.talkey.message.RemoteService;
import co.mirivik.talkey.message.SendMessage;
import co.mirivik.talkey.service.TalkeyApi;

public class TourActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

  private final static String TAG = TourActivity.class.getSimpleName();

  /**
   * Array position is the pager position, and the last entry is the main page. The popup's OK
   * button and the indicator logic both rely on this.
   */
  private final static int[] PAGE_LAYOUT_IDS = {R.layout.tour_page_0, R.layout.tour_page_1, R.layout.tour_page_2, R.layout.fragment_main};
  private final static int[] PAGE_INDICATOR_IDS = { R.id.tour_page_ind_0, R.id.tour_page_ind_1, R.id.tour_page_ind_2 };

  private ViewPager mPager;
  private TalkeyApi mApi;
  /**
   * Declared as Fragment but always filled with TourPageFragment instances, one per layout id.
   */
  private Fragment[] mPages = new TourPageFragment[PAGE_LAYOUT_IDS.length];
  private View[] mPageIndicators = new View[PAGE_INDICATOR_IDS.length];
  /**
   * Makes sure the welcome message goes out at most once for this activity instance.
   */
  private boolean isMessageSent = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    mApi = new TalkeyApi(this);
    setContentView(R.layout.activity_tour);

    for (int i = 0; i < PAGE_LAYOUT_IDS.length; i++) {
      mPages[i] = TourPageFragment.newInstance(PAGE_LAYOUT_IDS, i);
    }
    for (int i = 0; i < mPageIndicators.length; i++) {
      mPageIndicators[i] = findViewById(PAGE_INDICATOR_IDS[i]);
    }
    mPager = (ViewPager) findViewById(R.id.page_container);
    TourPagerAdapter adapter = new TourPagerAdapter(getSupportFragmentManager(), mPages);
    mPager.setAdapter(adapter);
    mPager.setOnPageChangeListener(this);

    // send Welcome message
    onPageSelected(0);

    Log.d(TAG, "onCreate TourActivity");
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Only intents with the SEND action are handled here. Any other intent, or a null one, is
    // ignored.
    if (intent != null && "co.mirivik.talkey.message.SEND".equals(intent.getAction())) {
      // message from user
      SendMessage msg = new SendMessage();
      msg.decodeFrom(intent);
      popupMessage(msg);
    }
  }

  private void popupMessage(SendMessage msg) {
    AlertDialog dialog = new AlertDialog.Builder(this)
        .setTitle(R.string.message_from_you)
        .setMessage(msg.text)
        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            dialog.dismiss();
            // Jumps to the last page, the main page, after the user confirms the message.
            mPager.setCurrentItem(mPages.length - 1);
          }
        })
        .create();
    dialog.show();
  }

  public void actionOnPage(int page) {
    // The check uses the pager's current item, so the welcome is sent only while on page 0, and
    // the flag stops repeats. With request code 0 and FLAG_UPDATE_CURRENT, each send reuses one
    // PendingIntent to RemoteService.
    if (mPager.getCurrentItem() == 0 && !isMessageSent) {
      Intent pushIntent = new Intent(TourActivity.this, RemoteService.class);
      pushIntent.setAction("co.mirivik.talkey.message.RECV");
      RecvMessage msg = new RecvMessage();
      msg.from = "Talkey";
      msg.text = "Welcome to Talkey.";
      msg.isTest = true;
      PendingIntent callback = PendingIntent.getService(TourActivity.this, 0, pushIntent, PendingIntent.FLAG_UPDATE_CURRENT);
      mApi.reply(msg, callback);

      isMessageSent = true;
    }

    Log.d(TAG, "actionOnPage " + page);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      default:
        Log.w(TAG, "not handled click " + v.getId());
    }
  }

  @Override
  public void onBackPressed() {
    // Back moves the pager one page left, and only exits the activity from page 0.
    if (mPager.getCurrentItem() == 0) {
      super.onBackPressed();
    } else {
      mPager.setCurrentItem(mPager.getCurrentItem() - 1);
    }
  }

  /*******************************************************************************
   * Pager listener
   *******************************************************************************/

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

  }

  @Override
  public void onPageSelected(int page) {
    // On the main page every indicator is hidden. Otherwise the selected dot gets alpha 1.0 and
    // the others 0.3.
    if (mPages.length - 1 <= page) {
      for (int i = 0; i < mPageIndicators.length; i++) {
        mPageIndicators[i].setVisibility(View.INVISIBLE);
      }
    } else {
      for (int i = 0; i < mPageIndicators.length; i++) {
        if (i == page) {
          mPageIndicators[i].setAlpha(1.0f);
        } else {
          mPageIndicators[i].setAlpha(0.3f);
        }
        mPageIndicators[i].setVisibility(View.VISIBLE);
      }
    }

    actionOnPage(page);
  }

  @Override
  public void onPageScrollStateChanged(int state) {

  }
}
