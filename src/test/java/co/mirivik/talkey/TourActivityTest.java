/*
 * Robolectric tests for TourActivity's pager: it opens on page 0 with one welcome message, back
 * steps toward page 0 and finishes only from there, and a SEND intent shows the user's text in a
 * dialog whose OK moves to page 3.
 */
package co.mirivik.talkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import co.mirivik.talkey.message.Message;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TourActivityTest extends Host {
    private ActivityController<TourActivity> controller;
    private ViewPager pager;

    @Before
    public void openTour() {
        controller = Robolectric.buildActivity(TourActivity.class).setup();
        pager = controller.get().findViewById(R.id.page_container);
    }

    @Test
    public void opensOnTheFirstPageAndWelcomesOnce() {
        assertEquals(0, pager.getCurrentItem());
        assertEquals("Welcome to Talkey.", shadowOf(app).getNextStartedService().getStringExtra("text"));

        pager.setCurrentItem(1);
        // Returning to page 0 must not queue a second welcome.
        pager.setCurrentItem(0);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void backStepsBackAndLeavesFromTheFirstPage() {
        pager.setCurrentItem(2);
        controller.get().onBackPressed();
        assertEquals(1, pager.getCurrentItem());
        controller.get().onBackPressed();
        assertFalse(controller.get().isFinishing());
        // Three presses from page 2: the first two land on 1 and 0, and only the third finishes.
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void sendIntentPopsUpTheUsersMessage() {
        // newIntent delivers the SEND action to the activity already running, as a repeated start
        // would.
        controller.newIntent(new Intent(app, TourActivity.class).setAction(Message.SEND).putExtra("text", "On my way"));

        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Message from you", shadowOf(popup).getTitle().toString());
        assertEquals("On my way", shadowOf(popup).getMessage().toString());
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the click posted before the page is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, pager.getCurrentItem());
    }
}
