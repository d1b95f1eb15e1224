/*
 * Robolectric tests for MainActivity and its tour pager, run against the Host server. A launch
 * with no stored account goes to LoginActivity; the first signed-in launch shows the tour from
 * page 0 and queues one welcome test message; later launches open page 3 with swiping off. Account
 * deletion must sign out whether the server accepts it, refuses it, or the activity rotates
 * midway. Helpers build a touch-down event and check indicator alphas and video playback.
 */
package co.mirivik.talkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.VideoView;

import co.mirivik.talkey.login.LoginActivity;
import co.mirivik.talkey.service.TalkeyApi;
import co.mirivik.talkey.service.TalkeyService;
import co.mirivik.talkey.views.NoScrollViewPager;

import com.google.android.gms.wearable.Wearable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends Host {

    /** Starts the app as the launcher does and prints the screen it opens. */
    @Test
    public void launchWithoutAccountOpensLogin() throws Exception {
        // Resolving the launcher intent from the package manager follows the manifest's launcher
        // entry instead of naming a class, and skipping signIn leaves the stored account empty.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity main = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        Intent next = shadowOf(main).getNextStartedActivity();
        System.out.println("Started " + main.getLocalClassName() + "; it opened " + next.getComponent().getClassName());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void firstLaunchShowsTourAndWelcomeOnceThenMainPage() throws Exception {
        signIn("ann@example.com");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        NoScrollViewPager pager = main.findViewById(R.id.page_container);
        assertEquals(0, pager.getCurrentItem());
        // The current page's indicator is fully opaque at 1 and the other two sit at 0.3.
        assertIndicators(main, 1f, 0.3f, 0.3f);
        assertPlaying(main.findViewById(R.id.videoview_1), "2131099650");
        // peek leaves the intent queued so settle's runStartedServices can still handle it; the
        // wait ends once the welcome reaches DataApi.items.
        Intent welcome = shadowOf(app).peekNextStartedService();
        assertEquals(TalkeyService.class.getName(), welcome.getComponent().getClassName());
        assertEquals("Welcome to Talkey.", welcome.getStringExtra("text"));
        assertTrue(welcome.getBooleanExtra("isTest", false));
        settle(() -> !Wearable.DataApi.items.isEmpty());

        // A later launch in the same test must open at page 3, hide the first indicator, refuse a
        // touch and start no service, so the welcome goes out once.
        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        pager = later.findViewById(R.id.page_container);
        assertEquals(3, pager.getCurrentItem());
        assertEquals(View.INVISIBLE, later.findViewById(R.id.tour_page_ind_0).getVisibility());
        assertFalse(pager.onTouchEvent(down()));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void tourPagesPlayVideosAndSendTestMessages() throws Exception {
        signIn("ann@example.com");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NoScrollViewPager pager = main.findViewById(R.id.page_container);
        // Handles the welcome intent first, so the later getNextStartedService returns the request
        // made by the item click.
        runStartedServices();

        pager.setCurrentItem(1);
        assertIndicators(main, 0.3f, 1f, 0.3f);
        assertEquals(View.GONE, main.findViewById(R.id.videoview_1).getVisibility());
        assertPlaying(main.findViewById(R.id.videoview_2), "2131099651");

        pager.setCurrentItem(2);
        ListView list = main.findViewById(R.id.listview);
        String[] messages = main.getResources().getStringArray(R.array.array_test_message);
        // The list shows one row per entry of the test-message array, and clicking row 1 must send
        // messages[1] flagged as a test.
        assertEquals(messages.length, list.getAdapter().getCount());
        shadowOf(list).performItemClick(1);
        Intent request = shadowOf(app).getNextStartedService();
        assertEquals(messages[1], request.getStringExtra("text"));
        assertTrue(request.getBooleanExtra("isTest", false));

        pager.setCurrentItem(3);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.tour_page_ind_2).getVisibility());
        assertFalse(pager.onTouchEvent(down()));
    }

    @Test
    public void takeATourGoesBackToTheFirstPage() throws Exception {
        signIn("ann@example.com");
        // A first launch with its welcome handled comes first, so the activity under test is a
        // later launch, which opens on page 3 as the test above shows.
        Robolectric.buildActivity(MainActivity.class).setup();
        runStartedServices();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.findViewById(R.id.textview_take_a_tour).performClick();

        assertEquals(0, ((NoScrollViewPager) main.findViewById(R.id.page_container)).getCurrentItem());
        assertEquals("Welcome to Talkey.", shadowOf(app).getNextStartedService().getStringExtra("text"));
        assertPlaying(main.findViewById(R.id.videoview_1), "2131099650");
    }

    @Test
    public void deleteAccountRemovesItAndOpensLogin() throws Exception {
        String token = signIn("ann@example.com");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        runStartedServices();

        main.doClearAccount();
        // settle keeps running services and the main looper until the activity finishes, however
        // the deletion is carried out.
        settle(main::isFinishing);

        TalkeyApi api = new TalkeyApi(app);
        assertEquals("", api.getAccountEmail());
        assertEquals("", api.getAccountToken());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(ShadowToast.getLatestToast());
        // Logging out with the old token shows the server no longer accepts it.
        JSONObject gone = post("/talkey/user/logout", new JSONObject().put("email", "ann@example.com").put("token", token));
        assertEquals(TalkeyApi.INVALID_ACCESS_TOKEN, gone.getInt("code"));
        // The next launch starts the tour again.
        signIn("ann@example.com");
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(0, ((NoScrollViewPager) again.findViewById(R.id.page_container)).getCurrentItem());
    }

    @Test
    public void refusedDeleteSaysSoAndStillSignsOut() throws Exception {
        signIn("ann@example.com");
        // Overwrites only the stored token, so the server refuses the delete, yet the app must
        // still clear the email and finish.
        new TalkeyApi(app).setAccountToken("stale");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        runStartedServices();

        main.doClearAccount();
        settle(main::isFinishing);

        assertEquals("Can't delete me", ShadowToast.getTextOfLatestToast());
        assertEquals("", new TalkeyApi(app).getAccountEmail());
    }

    @Test
    public void rotationWhileDeletingStillSignsOut() throws Exception {
        signIn("ann@example.com");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        runStartedServices();

        controller.get().doClearAccount();
        // rotate moves any pending result owned by the old instance to the recreated one, so
        // settle waits on the new activity.
        MainActivity main = rotate(controller);
        settle(main::isFinishing);

        assertEquals("", new TalkeyApi(app).getAccountEmail());
    }

    private static MotionEvent down() {
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (10, 10) with no modifier keys, timed now.
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
    }

    /**
     * alphas must hold at least three values, matched in order to indicators 0, 1 and 2 within
     * 0.001.
     */
    private static void assertIndicators(Activity activity, float... alphas) {
        int[] ids = {R.id.tour_page_ind_0, R.id.tour_page_ind_1, R.id.tour_page_ind_2};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(alphas[i], activity.findViewById(ids[i]).getAlpha(), 0.001f);
        }
    }

    private static void assertPlaying(VideoView video, String rawId) {
        // Matches only the trailing path segment of the video URI, then requires playback and
        // visibility.
        assertTrue(shadowOf(video).getVideoURIString().endsWith("/" + rawId));
        assertTrue(video.isPlaying());
        assertEquals(View.VISIBLE, video.getVisibility());
    }
}
