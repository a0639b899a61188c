/*
 * Robolectric tests of the rate and more-info dialogs. They check the message text, that the rate
 * dialog's positive button sets "dontshowrateagain" in the "apprater" preferences and opens the
 * store page, and that the negative and neutral buttons differ in what they store. Once the
 * opt-out is stored, another RateAppTask shows no dialog and only marks RateHelper.rateDismissed.
 */
package com.branora.motorracing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import game.bike.MoreInfoTask;
import game.bike.RateAppTask;
import game.bike.RateHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    MainActivity activity;

    @Before
    public void start() {
        // rateDismissed is static, so it is reset before each test to stop one test's result
        // leaking into the next.
        RateHelper.rateDismissed = false;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private AlertDialog showRate() {
        // Called from the main thread, runOnUiThread runs the task at once, so the dialog already
        // exists when it is fetched.
        activity.runOnUiThread(new RateAppTask(activity));
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private SharedPreferences rater() {
        return activity.getSharedPreferences("apprater", 0);
    }

    @Test
    public void rateOpensTheStorePageAndIsNotOfferedAgain() {
        AlertDialog dialog = showRate();
        // The message is rateinfo1, then the app name, then rateinfo2.
        assertEquals(activity.getString(R.string.rateinfo1) + activity.getString(R.string.app_name)
                + activity.getString(R.string.rateinfo2), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rater().getBoolean("dontshowrateagain", false));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.branora.motorracing", store.getDataString());

        // The shadow's record is cleared, so a null result below means no new dialog was shown.
        ShadowAlertDialog.reset();
        RateHelper.rateDismissed = false;
        activity.runOnUiThread(new RateAppTask(activity));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(RateHelper.rateDismissed);
    }

    @Test
    public void refusingStoresTheOptOutAndLaterStoresNothing() {
        // The negative button stores nothing, while the neutral button stores the opt-out; neither
        // opens the store.
        showRate().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(rater().getBoolean("dontshowrateagain", false));
        showRate().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rater().getBoolean("dontshowrateagain", false));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void moreInfoOffersTheStorePage() {
        // The more-info dialog's positive button opens the same store page as rating.
        activity.runOnUiThread(new MoreInfoTask(activity));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.moreinfo), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.branora.motorracing",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
