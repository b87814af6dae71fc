/*
 * Tests PlayN's Android sound pool under Robolectric's SoundPool shadow. One static pool is made
 * with the first sound and is released, together with its cached files, when the activity is
 * destroyed. A play request waits until the pool reports that the sound's file has loaded, sounds
 * of the same path share one loaded sample, and looping reaches the pool.
 */
package playn.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import android.media.SoundPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSoundPool;

import co.priratia.toddlers.balloons.BalloonsActivity;
import co.priratia.toddlers.balloons.Phone;
import playn.core.PlayN;
import playn.core.Sound;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class AndroidSoundPoolTest {

  /**
   * The pool is static, and null while no sound has made one.
   */
  private static SoundPool pool() throws Exception {
    Field field = AndroidSoundPool.class.getDeclaredField("soundPool");
    field.setAccessible(true);
    return (SoundPool) field.get(null);
  }

  /** Marks the sound's file loaded and gives its plays. */
  private static List<ShadowSoundPool.Playback> loadedPlays(Sound sound) throws Exception {
    // cachedFile is the file the sound's data was copied to; its path is what the pool loads.
    Field field = AndroidSoundPool.class.getDeclaredField("cachedFile");
    field.setAccessible(true);
    String path = ((File) field.get(sound)).getPath();
    // Reporting the load plays any request that was waiting on it.
    shadowOf(pool()).notifyPathLoaded(path, true);
    return shadowOf(pool()).getPathPlaybacks(path);
  }

  private static ActivityController<BalloonsActivity> start() {
    ActivityController<BalloonsActivity> controller =
        Robolectric.buildActivity(BalloonsActivity.class).setup();
    Phone.run(0);
    return controller;
  }

  @Test
  public void soundPlaysOnceLoadedEachPathLoadsOnceAndDestroyReleasesThePool() throws Exception {
    start().pause().stop().destroy(); // releases the sounds that the game's classes hold
    assertNull(pool());

    ActivityController<BalloonsActivity> first = start();
    Phone.tap(first.get(), 400, 400); // the help page's sound, before its load completes
    // The help page's sound is the only file cached so far.
    File[] cached = first.get().getFilesDir().listFiles();
    assertEquals(1, cached.length);
    String path = cached[0].getPath();
    assertFalse(shadowOf(pool()).wasPathPlayed(path));
    shadowOf(pool()).notifyPathLoaded(path, true);
    assertEquals(1, shadowOf(pool()).getPathPlaybacks(path).size());

    // Pausing without destroying keeps the pool and its loaded sample for the next activity.
    first.pause().resume().pause();
    ActivityController<BalloonsActivity> second = start();
    Phone.tap(second.get(), 400, 400); // a new sound of the same path plays the loaded sample
    // The count grows to 2 with no new load report, so the path was loaded only once for both
    // activities.
    assertEquals(2, shadowOf(pool()).getPathPlaybacks(path).size());

    second.pause().stop().destroy();
    assertNull(pool());
    // Destroying also deletes the cached file.
    assertFalse(new File(path).exists());
  }

  @Test
  public void eachSoundPlaysOnItsOwnLoadOnlyAndLoopsWhenAsked() throws Exception {
    start().pause().stop().destroy();
    start();
    Sound first = PlayN.assets().getSound("sounds/100"); // makes the pool
    Sound second = PlayN.assets().getSound("sounds/104");
    Sound third = PlayN.assets().getSound("sounds/105");
    second.play();
    // second is played and loaded before first, and only its own load plays it.
    assertEquals(1, loadedPlays(second).size());
    first.play();
    assertEquals(1, loadedPlays(first).size());
    assertEquals(0, loadedPlays(third).size()); // never asked to play

    third.setLooping(true);
    third.play();
    // -1 is SoundPool's loop count for looping forever.
    assertEquals(-1, loadedPlays(third).get(0).loop);
  }
}
