/*
 * Each test gets a new launcher activity on an 800x480 screen at density 1, after the game's
 * static entity lists are cleared and its random source is replaced. Helpers pass time, taps and
 * keys to Phone and read the screen back as text. Others find layers by image name, read the shown
 * score and watch for an entity leaving its list.
 */
package co.priratia.toddlers.balloons;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;

import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import it.elsarex.baloons.core.BaloonsAndroid;
import playn.core.ImageLayer;
import playn.core.Key;
import playn.core.Layer;
import pythagoras.f.Point;

/**
 * Starts the launcher activity on an 800x480 landscape screen and plays it as the phone does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public abstract class GameTestBase {

  protected ActivityController<BalloonsActivity> controller;
  protected BalloonsActivity activity;

  @Before
  public void startApp() {
    // the game's entity lists are static and outlive the previous test's game
    BaloonsAndroid.baloons.clear();
    BaloonsAndroid.ufos.clear();
    BaloonsAndroid.bubbles.clear();
    BaloonsAndroid.bats.clear();
    BaloonsAndroid.birds.clear();
    BaloonsAndroid.birdoni.clear();
    BaloonsAndroid.pucini.clear();
    // A new Random undoes any fixed sequence that a previous test put in r.
    BaloonsAndroid.r = new Random();
    controller = Robolectric.buildActivity(BalloonsActivity.class).setup();
    activity = controller.get();
    run(0);
  }

  protected String screen() {
    return Phone.screen(activity);
  }

  protected void run(long ms) {
    Phone.run(ms);
  }

  protected void tap(float x, float y) {
    Phone.tap(activity, x, y);
  }

  protected void key(Key key) {
    Phone.key(activity, key);
  }

  /** The score shown during play. */
  protected int points() {
    // The score may be negative, e.g. "SCORE: -100" gives -100.
    Matcher score = Pattern.compile("SCORE: (-?\\d+)").matcher(screen());
    assertTrue("no score on screen", score.find());
    return Integer.parseInt(score.group(1));
  }

  /** The first visible layer whose image name starts with name, or null. */
  protected ImageLayer layer(String name) {
    for (ImageLayer layer : Phone.layers()) {
      if (Phone.nameOf(layer.image()).startsWith(name)) {
        return layer;
      }
    }
    return null;
  }

  /** Taps the middle of the first visible layer whose image name starts with name. */
  protected void tapLayer(String name) {
    ImageLayer layer = layer(name);
    assertNotNull(name + " not on screen", layer);
    // Maps the layer's own centre to screen coordinates through its transform and its parents'
    // transforms, so a scaled or moved layer is still hit in the middle.
    Point middle = Layer.Util.layerToScreen(layer, layer.width() / 2, layer.height() / 2);
    tap(middle.x, middle.y);
  }

  /** Runs frame by frame until item leaves list; gives the change of score in that frame. */
  protected int scoreWhenRemoved(List<?> list, Object item) {
    int before = points();
    // before is read at the top of each frame, so the result is the change in the frame when the
    // item left: 4000 before and 7950 after give 3950. The loop stops after 2000 frames of 25 ms,
    // which is 50 seconds.
    for (int frame = 0; frame < 2000 && list.contains(item); frame++) {
      before = points();
      run(25);
    }
    assertFalse(list.contains(item));
    return points() - before;
  }
}
