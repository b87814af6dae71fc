/*
 * Plays levels through the launcher to test the scores of balloons and enemies, the sounds of
 * tapped enemies, the sun, winning and losing a level, the name page and stored high scores, the
 * keys, and how fast balloons and enemies come on each level. Balloon colours are fixed by putting
 * into BaloonsAndroid.r a Random whose draws with bound 8 follow a given list. Sound plays are
 * counted by reading the sound pool's private fields and Robolectric's record of played samples.
 */
package it.elsarex.baloons.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.content.Context;
import android.media.SoundPool;

import org.junit.Test;
import org.robolectric.shadows.ShadowSoundPool;

import co.priratia.toddlers.balloons.GameTestBase;
import playn.android.AndroidSoundPool;
import playn.core.GroupLayer;
import playn.core.ImageLayer;
import playn.core.Key;
import playn.core.PlayN;
import playn.core.Sound;

public class BaloonsAndroidTest extends GameTestBase {

  /** Balloon colours: the given ones first, then red. */
  private static Random colours(final int... first) {
    return new Random() {
      int next = 0;

      @Override
      public int nextInt(int bound) {
        // Only draws with bound 8 are taken over. Each gives the next listed value, then 0 once
        // the list runs out, so colours(0, 2) gives 0, 2, 0, 0. Other bounds keep the real random
        // draws.
        return bound != 8 ? super.nextInt(bound) : next < first.length ? first[next++] : 0;
      }
    };
  }

  /** Runs until a new balloon has risen one step and gives it. */
  private Baloon nextBalloon() {
    List<Baloon> before = new ArrayList<Baloon>(BaloonsAndroid.baloons);
    // Looks for up to 400 frames of 25 ms, which is 10 seconds, comparing against the list taken
    // before.
    for (int frame = 0; frame < 400; frame++) {
      run(25);
      for (Baloon baloon : BaloonsAndroid.baloons) {
        if (!before.contains(baloon)) {
          // One more frame, so the balloon has moved once from where it appeared.
          run(25);
          return baloon;
        }
      }
    }
    fail("no balloon");
    return null;
  }

  /** Taps a balloon and gives the change of score when it goes. */
  private int pop(Baloon baloon) {
    tap(baloon.x, baloon.y);
    return scoreWhenRemoved(BaloonsAndroid.baloons, baloon);
  }

  /** Taps a button of the name page. */
  private void press(String text) {
    // Name page buttons are found by the image name Phone gives a text layer: the word text
    // followed by the quoted label.
    tapLayer("text \"" + text + "\"");
    run(25);
  }

  private String highScores() {
    return activity.getSharedPreferences("playn", Context.MODE_PRIVATE).getString("highScores",
        null);
  }

  /** Balloons that rise within ms. */
  private int balloonsWithin(long ms) {
    Set<Baloon> seen = new HashSet<Baloon>();
    // Samples once per 25 ms frame into a set, so a balloon seen in many frames counts once.
    for (long time = 0; time < ms; time += 25) {
      run(25);
      seen.addAll(BaloonsAndroid.baloons);
    }
    return seen.size();
  }

  @Test
  public void tapOnTheUpperHalfStartsLevelOneAndBalloonsRise() {
    tap(400, 100); // its release is a tap in the level too: what it catches depends on the spawn
    Baloon baloon = nextBalloon();
    assertTrue(screen(), screen().contains(" TIME: 118\"")); // level 1: one balloon every 2 s
    assertNotNull(layer("images/baloon_"));
    float y = baloon.y; // near the bottom edge, out of the enemies' reach
    run(25);
    assertTrue(baloon.y < y);
  }

  @Test
  public void tappedBalloonScores4000LessItsLifeAndAPurpleOne5000() {
    BaloonsAndroid.r = colours(0, 2);
    key(Key.S);
    Baloon red = nextBalloon();
    int points = pop(red);
    // For example, a life of 350.7 is cut to 350 and gives 3650 points.
    assertEquals(4000 - (int) red.life, points);
    Baloon purple = nextBalloon();
    points = pop(purple);
    assertEquals(5000 - (int) purple.life, points);
  }

  @Test
  public void enemiesPopBalloonsForMinus100AndScoreWhenTapped() {
    key(Key.S);
    Baloon baloon = nextBalloon();
    // Puts the bird's sprite just above the new balloon so that they meet at once.
    layer("sprites/bird").setTranslation(baloon.x, baloon.y - 5);
    assertEquals(-100, scoreWhenRemoved(BaloonsAndroid.baloons, baloon));

    Bird bird = BaloonsAndroid.birds.get(0);
    // Moves the bird and the UFO apart so that a tap on one cannot reach the other.
    layer("sprites/bird").setTranslation(300, 100);
    layer("sprites/ufo").setTranslation(600, 300);
    tapLayer("sprites/bird");
    assertEquals(3000, scoreWhenRemoved(BaloonsAndroid.birds, bird));

    Ufo ufo = BaloonsAndroid.ufos.get(0);
    layer("sprites/ufo").setTranslation(600, 100); // its explosion stays clear of new balloons
    tapLayer("sprites/ufo");
    run(50);
    assertNotNull(layer("sprites/explosion.png"));
    assertEquals(5000, scoreWhenRemoved(BaloonsAndroid.ufos, ufo));
  }

  /**
   * Reads a private field by reflection; of is null for a static field.
   */
  private static Object field(Class<?> type, String name, Object of) throws Exception {
    Field field = type.getDeclaredField(name);
    field.setAccessible(true);
    return field.get(of);
  }

  /** How often the sound's sample has played in the pool; from now on it counts as loaded. */
  @SuppressWarnings("unchecked")
  private static int plays(Sound sound) throws Exception {
    // idToPlay is the sample id the pool gave this sound.
    int id = (Integer) field(AndroidSoundPool.class, "idToPlay", sound);
    ((Map<Integer, Boolean>) field(AndroidSoundPool.class, "loadedMap", null)).put(id, true);
    SoundPool pool = (SoundPool) field(AndroidSoundPool.class, "soundPool", null);
    int plays = 0;
    // Counts the pool's recorded playbacks that used this sample id.
    for (ShadowSoundPool.Playback playback : (List<ShadowSoundPool.Playback>) field(
        ShadowSoundPool.class, "playedSounds", shadowOf(pool))) {
      plays += playback.soundId == id ? 1 : 0;
    }
    return plays;
  }

  /** How often the sound plays while an enemy runs 8 frames, tapped on the first and the third. */
  private static int plays(Sound sound, Consumer<Float> enemy) throws Exception {
    int before = plays(sound);
    for (int frame = 0; frame < 8; frame++) {
      // Frames 0 and 2 pass x 400, on the enemy, as a tap; the others pass -1, off the screen, as
      // no tap. A sound played on every tap would count 2 here.
      enemy.accept(frame == 0 || frame == 2 ? 400f : -1f);
    }
    return plays(sound) - before;
  }

  @Test
  public void tappedEnemiesPlayTheirSoundOnceAndExplodeOnceThoughTappedAgain() throws Exception {
    GroupLayer group = PlayN.graphics().rootLayer();
    List<Baloon> none = new ArrayList<Baloon>();
    Sound pop = PlayN.assets().getSound("sounds/100"); // makes the sound pool if there is none
    // The enemies are made directly on the root layer at the screen's centre, outside a level.
    // none is an empty balloon list, so they have nothing to pop.
    Bat bat = new Bat(group, 400, 240);
    Birdone birdone = new Birdone(group, 400, 240);
    Pulcino pulcino = new Pulcino(group, 400, 240);
    Bird bird = new Bird(group, 400, 240);
    Bubble bubble = new Bubble(group, 400, 240);
    assertEquals(1, plays(pop, x -> bat.update(25, none, x, 240)));
    assertEquals(1, plays(pop, x -> birdone.update(25, none, x, 240)));
    assertEquals(1, plays(PlayN.assets().getSound("sounds/103"),
        x -> pulcino.update(25, none, x, 240)));
    assertEquals(1, plays((Sound) field(Bird.class, "birdSound", null),
        x -> bird.update(25, none, x, 240)));
    assertEquals(1, plays(PlayN.assets().getSound("sounds/104"),
        x -> bubble.update(25, none, x, 240)));
  }

  @Test
  public void tappedSunSpinsWithGlassesUntilItUnwinds() {
    key(Key.S);
    run(25);
    ImageLayer sun = layer("images/sun.png");
    tapLayer("images/sun.png");
    run(50);
    assertNotNull(layer("images/glasses.png"));
    assertNotEquals(0, sun.transform().rotation(), 0);
    run(1000);
    assertNull(layer("images/glasses.png"));
    assertEquals(0, sun.transform().rotation(), 0);
  }

  @Test
  public void wonLevelShowsWellDoneAndGoStartsTheNextWithThePointsKept() {
    BaloonsAndroid.r = colours(2, 2, 2, 2, 2, 2, 2, 2, 2); // one of nine purple popped: 11%
    key(Key.S);
    pop(nextBalloon());
    // Runs out the rest of the 120-second level.
    run(120000);
    Matcher won = Pattern.compile("Well Done! (\\d+) points! Press GO to continue to level 2!")
        .matcher(screen());
    // The points in the message are kept so the check below can confirm that the next level starts
    // with them.
    assertTrue(screen(), won.find());

    tapLayer("images/go_button.png");
    run(25);
    assertNotNull(layer("images/bg_2.jpg"));
    assertEquals(Integer.parseInt(won.group(1)), points());
  }

  @Test
  public void lostLevelOpensTheNamePageAndDoneThenGoReplaysItFromZero() {
    BaloonsAndroid.r = colours(2, 2, 2, 2, 2, 2, 2, 2, 2, 2); // one of ten purple popped: 10%
    key(Key.S);
    pop(nextBalloon());
    run(120000);
    assertTrue(screen(), screen().contains("You Lost :( "));
    assertTrue(screen(), screen().contains("(10%) level 1 "));
    // A lost level offers no GO until DONE! has stored the score.
    assertNull(layer("images/go_button.png"));

    press("DONE!");
    tapLayer("images/go_button.png");
    run(25);
    assertNotNull(layer("images/bg_1.jpg"));
    assertEquals(0, points());
  }

  @Test
  public void namePageEditsTheNameAndDoneStoresItThenShowsGoAndEsc() {
    key(Key.S);
    // Level 1 with no balloons popped ends in a loss and opens the name page.
    run(120000);
    press("A");
    press("B");
    press("SP");
    press("DEL");
    press("C");
    // SP and DEL cancel each other out, so these presses leave the name shown here, which is also
    // the name stored below.
    assertNotNull(screen(), layer("text \" ABC\""));

    press("DONE!");
    assertTrue(highScores(), highScores().startsWith("{\"highScores\":[{"));
    assertTrue(highScores(), highScores().contains("\"name\":\" ABC\""));
    assertTrue(highScores(), highScores().contains("\"level\":1"));
    assertNotNull(layer("images/go_button.png"));
    tapLayer("images/esc_button.png");
    run(25);
    assertNotNull(layer("images/start_button.png"));
  }

  @Test
  public void delOnAnEmptyNameLeavesItEmpty() {
    key(Key.S);
    run(120000);
    press("DEL");
    // The second DEL meets an empty name and must leave it empty, not fail.
    press("DEL");
    press("DONE!");
    assertTrue(highScores(), highScores().contains("\"name\":\"\""));
  }

  @Test
  public void downPopsEveryBalloonAndEscapeGoesToTheMenu() {
    key(Key.S);
    nextBalloon();
    nextBalloon();
    // DOWN booms every balloon at once, with no frame run in between.
    key(Key.DOWN);
    for (Baloon baloon : BaloonsAndroid.baloons) {
      assertTrue(baloon.boomed);
    }
    key(Key.ESCAPE);
    run(25);
    assertTrue(BaloonsAndroid.baloons.isEmpty());
    assertNotNull(layer("images/start_button.png"));
    assertTrue(screen(), !screen().contains("SCORE"));
  }

  @Test
  public void digitKeyPicksTheLevelAndBalloonsComeFasterOnHigherLevels() {
    key(Key.S);
    // Level 1 brings one balloon every 2 seconds, so 5 come in 10 seconds; level 3 brings 10.
    assertEquals(5, balloonsWithin(10000));
    key(Key.ESCAPE);
    // K3 on the menu chooses level 3 before S starts it.
    key(Key.K3);
    key(Key.S);
    run(25);
    assertNotNull(layer("images/bg_3.jpg"));
    assertEquals(10, balloonsWithin(10000));
  }

  @Test
  public void enemiesJoinAfterThirtySecondsByLevel() {
    key(Key.S);
    // At 45 seconds, 15 past the thirty, level 1 has brought only one bubble, while level 4 has
    // one each of birdone, pulcino and bat.
    run(45000);
    assertEquals(1, BaloonsAndroid.bubbles.size());
    assertEquals(0, BaloonsAndroid.birdoni.size() + BaloonsAndroid.pucini.size()
        + BaloonsAndroid.bats.size());
    key(Key.ESCAPE);
    key(Key.K4);
    key(Key.S);
    run(45000);
    assertEquals(1, BaloonsAndroid.birdoni.size());
    assertEquals(1, BaloonsAndroid.pucini.size());
    assertEquals(1, BaloonsAndroid.bats.size());
  }
}
