/*
 * Gates the app on a stored account and then runs a swipeable tour followed by the main page. On
 * creation it asks TalkeyApi for the account email and token. If either is empty, it sends the
 * user to LoginActivity and finishes. Otherwise it builds a pager of three tour pages plus the
 * main page. On first run it starts the tour; later runs open the main page. Each page selection
 * updates the indicator dots and calls actionOnPage, which swaps tour videos, fills the
 * test-message list, locks paging on the main page and sends a one-time welcome test message.
 * Account deletion and test replies come back through onActivityResult, keyed by request code.
 */
package co.mirivik.talkey;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.VideoView;

import co.mirivik.talkey.login.LoginActivity;
import co.mirivik.talkey.message.RecvMessage;
import co.mirivik.talkey.message.RemoteService;
import co.mirivik.talkey.service.TalkeyApi;
import co.mirivik.talkey.views.NoScrollViewPager;

public class MainActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, AdapterView.OnItemClickListener {

	private final static String TAG = MainActivity.class.getSimpleName();

	/**
	 * onActivityResult tells pending results apart by these request codes.
	 */
	private final static int REQCODE_DELETE_ME = 6000;
	private final static int REQCODE_TEST_REPLY = 7000;

	/**
	 * Array position is the pager position, and actionOnPage hard-codes positions 0 to 3 against
	 * this order. The last entry is the main page, which showPage(PAGE_LAYOUT_IDS.length - 1)
	 * opens, position 3 here.
	 */
	private final static int[] PAGE_LAYOUT_IDS = {
			R.layout.tour_page_0,
			R.layout.tour_page_1,
			R.layout.tour_page_2,
			R.layout.fragment_main
	};
	/**
	 * There are only three indicators, one per tour page. The main page has none, and
	 * onPageSelected hides them all there.
	 */
	private final static int[] PAGE_INDICATOR_IDS = { R.id.tour_page_ind_0, R.id.tour_page_ind_1, R.id.tour_page_ind_2 };

	private NoScrollViewPager mPager;
	private TalkeyApi mApi;
	private SharedPreferences mPrefs;
	private ProgressDialog mProgress;
	private TourPageFragment[] mPages = new TourPageFragment[PAGE_LAYOUT_IDS.length];
	private View[] mPageIndicators = new View[PAGE_INDICATOR_IDS.length];
	/**
	 * Makes sure the welcome message goes out once per activity instance. doTakeATour clears it so
	 * the message can be sent again.
	 */
	private boolean isMessageSent = false;

	private ListView listview;
	private String[] testStringArray;

	int check=0;
	/**
	 * Holds the VideoView of the tour page that is playing now. actionOnPage hides it before
	 * looking up the next page's view.
	 */
	VideoView mVideoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {

		mApi = new TalkeyApi(this);
		mPrefs = getPreferences(MODE_PRIVATE);

		// Either value empty counts as logged out. finish() takes this activity off the back
		// stack, so Back from login does not return here.
		if (mApi.getAccountEmail().isEmpty() || mApi.getAccountToken().isEmpty()) {
			Intent intent = new Intent(MainActivity.this, LoginActivity.class);
			startActivity(intent);
			check=1;
			finish();
		} else {
			// Create various PagerView
			setContentView(R.layout.activity_tour);

			for (int i = 0; i < PAGE_LAYOUT_IDS.length; i++) {
				// Each fragment gets the whole layout array plus its own index, and it inflates
				// the layout at that index.
				mPages[i] = TourPageFragment.newInstance(PAGE_LAYOUT_IDS, i);
			}
			for (int i = 0; i < mPageIndicators.length; i++) {
				mPageIndicators[i] = findViewById(PAGE_INDICATOR_IDS[i]);
			}
			mPager = (NoScrollViewPager) findViewById(R.id.page_container);
			// Paging starts enabled. actionOnPage turns it off once position 3 is reached, so the
			// main page cannot be swiped back into the tour.
			mPager.setPagingEnabled(true);

			TourPagerAdapter adapter = new TourPagerAdapter(getSupportFragmentManager(), mPages);
			mPager.setAdapter(adapter);
			mPager.setOnPageChangeListener(this);

			// The flag is stored as soon as the tour starts, so the next launch opens the main
			// page even if the tour was not finished. Account deletion resets it to false.
			if (!isTakenTour()) {

				actionOnPage(0);
				setTakenTour(true);
			} else {
				showPage(PAGE_LAYOUT_IDS.length - 1); // main page
			}
		}
	}

	/**
	 * mPager stays null when init redirected to login, and the null check covers that case.
	 */
	private void showPage(int page) {
		if (mPager != null)
			mPager.setCurrentItem(page);
	}



	private boolean isTakenTour() {
		// getPreferences(MODE_PRIVATE) is a preferences file private to this activity, so other
		// activities do not see this flag.
		return mPrefs.getBoolean("isTakenTour", false);
	}

	private void setTakenTour(boolean val) {
		SharedPreferences.Editor edit = mPrefs.edit();
		edit.putBoolean("isTakenTour", val);
		// apply() writes to disk in the background and does not report failure.
		edit.apply();
	}

	private void doTakeATour() {

		// Clearing the flag lets actionOnPage send the welcome message again once the pager is
		// back on page 0.
		isMessageSent = false;
		showPage(0);



	}

	public void doClearAccount() {
		// The delete runs asynchronously. Its result comes back through this PendingIntent to
		// onActivityResult with REQCODE_DELETE_ME, where the progress dialog is dismissed.
		PendingIntent intentDelete = createPendingResult(REQCODE_DELETE_ME, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
		mApi.delete(mApi.getAccountEmail(), mApi.getAccountToken(), intentDelete);

		mProgress = ProgressDialog.show(this, null, "Please wait...", true);
	}

	public void actionOnPage(int page)
	{
		// Runs with the newly selected position. Position 3, the main page, turns paging off for
		// good in this instance.
		if (page == 3) {
			mPager.setPagingEnabled(false);
		}
		else if(page == 0)
		{
			mPager.setPagingEnabled(true);
			mPager.setCurrentItem(page);
			// The previous video is hidden first. findViewById searches the whole activity
			// hierarchy, so it finds videoview_1 in whichever attached fragment holds it, or
			// returns null.
			if (mVideoView != null) {
				mVideoView.setVisibility(View.GONE);
			}
			mVideoView = (VideoView) findViewById(R.id.videoview_1);
			if (mVideoView != null) {
				mVideoView.setVisibility(View.GONE);
			}
			Log.d(TAG, "packagename = " + getPackageName());
			if (mVideoView != null) {

				mVideoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.tour_video_0));
				mVideoView.setVisibility(View.VISIBLE);
				mVideoView.start();
				// Looping is set in onPrepared because the MediaPlayer is only handed over once
				// the video is prepared.
				mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						mp.setLooping(true);
					}
				});
			}
		}
		else if(page == 1)
		{
			mPager.setPagingEnabled(true);

			// Leaving page 0 for page 1 hides page 0's video through its fragment before page 1's
			// video starts.
			mPages[0].stop();

			if (mVideoView != null) {
				mVideoView.setVisibility(View.GONE);
			}
			mVideoView = (VideoView) findViewById(R.id.videoview_2);
			if (mVideoView != null) {
				mVideoView.setVisibility(View.GONE);
			}
			Log.d(TAG, "mVideoView = " + mVideoView);
			if (mVideoView != null) {

				mVideoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.tour_video_1));
				mVideoView.setVisibility(View.VISIBLE);
				mVideoView.start();
				mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						mp.setLooping(true);
					}
				});
			}
		}
		else if( page == 2)
		{
			// Page 2 shows the test messages. A tap on one lands in onItemClick, which indexes
			// testStringArray by the tapped position.
			listview = (ListView) findViewById(R.id.listview);

			testStringArray = getResources().getStringArray(R.array.array_test_message);
			listview.setAdapter(new TestAdapter(this, testStringArray));
			listview.setOnItemClickListener(this);

		}

		// The check uses the pager's current item, not the page argument, and isMessageSent limits
		// the welcome to once. With request code 0 and FLAG_UPDATE_CURRENT, every such callback
		// reuses one PendingIntent to RemoteService with the RECV action.
		if (mPager.getCurrentItem() == 0 && !isMessageSent) {
			Intent remoteIntent = new Intent(MainActivity.this, RemoteService.class);
			remoteIntent.setAction("co.mirivik.talkey.message.RECV");
			RecvMessage msg = new RecvMessage();
			msg.from = "Talkey";
			msg.text = "Welcome to Talkey.";
			msg.isTest = true;
			PendingIntent callback = PendingIntent.getService(MainActivity.this,
					0, remoteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			mApi.reply(msg, callback);

			isMessageSent = true;
		}

		Log.d(TAG, "actionOnPage " + page);
	}

	private void goTest() {
		Intent intent = new Intent(MainActivity.this, TestActivity.class);
		startActivity(intent);
	}



	/**
	 * Handles results of PendingIntents made with createPendingResult. A result code of
	 * TalkeyApi.OK counts as success.
	 */
	@Override
	protected void onActivityResult(int reqCode, int resCode, Intent data) {
		switch (reqCode) {
		case REQCODE_DELETE_ME:
			// The local account and tour flag are cleared and login is shown whether or not the
			// remote delete succeeded. The toast only reports the failure. After a rotation this is a
			// new instance, which shows no progress dialog.
			if (mProgress != null) {
				mProgress.dismiss();
			}
			mApi.setAccountEmail("");
			mApi.setAccountToken("");
			setTakenTour(false);
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
			if (resCode != TalkeyApi.OK) {
				Toast.makeText(this, "Can't delete me", Toast.LENGTH_SHORT).show();
			}
			break;
		// On success, data carries a RecvMessage. Its text becomes the dialog title and its
		// replies the body.
		case REQCODE_TEST_REPLY:
			if (resCode == TalkeyApi.OK) {
				RecvMessage msg = new RecvMessage();
				msg.decodeFrom(data);
				AlertDialog dialog = new AlertDialog.Builder(this)
						.setTitle(msg.text)
						.setMessage(getReplyTexts(msg))
						.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
							}
						})
						.create();
				dialog.show();
			} else {
				Toast.makeText(this, "Connect error", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * Joins the replies with a newline after each one. For example, replies {"Yes","No"} give
	 * "Yes\nNo\n", and an empty array gives "".
	 */
	private String getReplyTexts(RecvMessage m) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < m.replies.length; i++) {
			sb.append(m.replies[i]).append('\n');
			Log.d(TAG, m.replies[i]);
		}
		return sb.toString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Comes from the take-a-tour view on the main page. The tour restarts at page 0 and the
		// first video plays again.
		case R.id.textview_take_a_tour:
			doTakeATour();

			mVideoView = (VideoView) findViewById(R.id.videoview_1);
			mVideoView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean isTapped = false;
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							if (!mVideoView.isPlaying()) {
								mVideoView.start();
							}
							isTapped = true;
							break;
					}

					// Only ACTION_DOWN is consumed; it restarts playback if stopped. Other touch
					// events are passed on.
					return isTapped;
				}
			});

			mVideoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.tour_video_0));
			mVideoView.setVisibility(View.VISIBLE);
			mVideoView.start();
			break;
		default:
			Log.w(TAG, "not handled click " + v.getId());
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
		// On the main page (the last position) every indicator is hidden. Otherwise the current
		// page's dot is opaque and the rest are dimmed; for example page 1 gives alphas 0.3, 1.0,
		// 0.3.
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

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
		// The adapter was built from testStringArray, so pos indexes it directly.
		if (testStringArray != null && testStringArray.length > 0) {
			Intent remoteIntent = new Intent(this, RemoteService.class);
			remoteIntent.setAction("co.mirivik.talkey.message.RECV");

			RecvMessage msg = new RecvMessage();
			msg.from = "Talkey";
			msg.text = testStringArray[pos];

			msg.isTest = true; // this is a test message
			Log.i("TestActivity", "message from=" + msg.from + ", text=" + msg.text);

			PendingIntent callback = PendingIntent.getService(this,
					0, remoteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			mApi.reply(msg, callback);
		}
	}
}
