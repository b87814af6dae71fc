/*
 * Tests the launcher through GameTestBase: the first menu with its banner, the launcher callbacks,
 * the BACK key, the help page, and the saving of playing time that leads to the lite popup. Each
 * test begins on the menu of a fresh activity.
 */
package co.priratia.toddlers.balloons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import playn.core.Key;

public class BalloonsActivityTest extends GameTestBase {

  @Test
  public void startsOnTheMenuWithTheAdSlot() {
    String screen = screen();
    assertTrue(screen, screen.startsWith("images/bg_1.jpg at 0,0 size 800x480"));
    assertTrue(screen, screen.contains("images/start_button.png at 280,90 size 240x100"));
    assertTrue(screen, screen.contains("images/hscores_button.png at 280,310 size 240x100"));
    // main hides the banner, so this shows that the game has called showAds by its first frame.
    assertTrue(screen, screen.contains("ad: shown"));
  }

  @Test
  public void launcherClosesHidesAdsAndOpensTheStoreFromTheLitePopup() {
    activity.hideAds();
    assertTrue(screen().contains("ad: hidden"));

    activity.showLitePopup(false);
    AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    run(0);
    Intent store = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, store.getAction());
    assertEquals("market://details?id=co.priratia.toddlers.balloons", store.getDataString());

    activity.closeLauncher();
    // The test runs on the UI thread, where runOnUiThread runs its task at once, so finish has
    // already been called.
    assertTrue(activity.isFinishing());
  }

  @Test
  public void backGoesToTheMenuThenClosesButNotTwiceWithinASecond() throws Exception {
    key(Key.S);
    run(1000);
    Thread.sleep(1100); // the game times BACK presses by the wall clock
    key(Key.BACK);
    run(25);
    assertNotNull(layer("images/start_button.png"));
    assertFalse(screen().contains("SCORE"));

    // This press comes within a second of the last one and must be ignored; after more than a
    // second, the next BACK on the menu closes the activity.
    key(Key.BACK);
    assertFalse(activity.isFinishing());
    Thread.sleep(1100);
    key(Key.BACK);
    assertTrue(activity.isFinishing());
  }

  @Test
  public void tapOnTheLowerHalfOpensHelpAndATapClosesIt() {
    // A y of 400 is in the lower half of the 480-pixel-high screen.
    tap(400, 400);
    run(25);
    assertTrue(screen(), screen().contains("images/help.png at 0,0 size 800x480"));

    tap(400, 400);
    run(25);
    assertNull(layer("images/help.png"));
    assertNotNull(layer("images/start_button.png"));
  }

  @Test
  public void playingTimeIsSavedEveryMinuteAndFiveMinutesOpenTheLitePopup() {
    controller.pause().stop().destroy();
    // Played time is stored as milliseconds in text form. 240000.0 is four minutes, so one more
    // minute of play brings it to the 300000, five minutes, that is checked below.
    activity.getSharedPreferences("playn", Context.MODE_PRIVATE).edit()
        .putString("toddBalloons", "240000.0").commit();
    activity = Robolectric.buildActivity(BalloonsActivity.class).setup().get();
    run(0);

    tap(400, 100);
    // Just short of the minute mark, no dialog has opened yet.
    run(59000);
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
    run(1000);
    assertEquals("300000.0", activity.getSharedPreferences("playn", Context.MODE_PRIVATE)
        .getString("toddBalloons", null));
    assertTrue(screen(), screen().contains("dialog: This is the lite version."));
  }
}
