/*
 * Runs a balloon-popping game on PlayN. init scales the scene against an 800x480 reference, adds a
 * background and one shared group layer for every sprite, and installs pointer and keyboard
 * listeners. Those listeners move the game between the start menu, the info page, play and the
 * end-of-level screens. On each update tick the latest tap is handed to every balloon and enemy
 * held in the static lists, flagged sprites are dropped and scored, new sprites are spawned on
 * timers, and the level ends after a fixed number of seconds. The flags gameStarted, gameEnd,
 * youWon and levelNumber are shared by the listeners, update, startNewLevel and escape, and those
 * methods reset them together.
 */
package it.elsarex.baloons.core;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import playn.core.CanvasLayer;
import playn.core.Font;
import playn.core.Game;
import playn.core.GroupLayer;
import playn.core.Image;
import playn.core.ImageLayer;
import playn.core.Json;
import playn.core.Key;
import playn.core.Keyboard;
import playn.core.Layer;
import playn.core.PlayN;
import playn.core.Pointer;
import playn.core.ResourceCallback;
import playn.core.TextFormat;
import playn.core.TextLayout;
import playn.core.util.Callback;

import tripleplay.ui.Button;
import tripleplay.ui.Group;
import tripleplay.ui.Interface;
import tripleplay.ui.Label;
import tripleplay.ui.Root;
import tripleplay.ui.Style;
import tripleplay.ui.Stylesheet;
import tripleplay.ui.AxisLayout;
import tripleplay.util.PointerInput;

public class BaloonsAndroid implements Game {
  /**
   * Live sprites of each kind, shared through static fields. update removes an entry as soon as it
   * sees that entry's toBeRemoved flag, and the removeAll methods empty the lists when a level
   * ends.
   */
  public static List<Baloon> baloons = new ArrayList<Baloon>(0);
  public static List<Ufo> ufos = new ArrayList<Ufo>(0);
  public static List<Bubble> bubbles = new ArrayList<Bubble>(0);
  public static List<Bat> bats = new ArrayList<Bat>(0);
  public static List<Bird> birds = new ArrayList<Bird>(0);
  public static List<Birdone> birdoni = new ArrayList<Birdone>(0);
  public static List<Pulcino> pucini = new ArrayList<Pulcino>(0);
  /**
   * Shared random source used for balloon colours; sprite positions use Math.random instead.
   */
  public static Random r = new Random();
  /**
   * Scale factors against an 800x480 reference, set in init. For example, a 1280x720 screen gives
   * multWidth 1.6 and multHeight 1.5.
   */
  public static float multHeight = 1;
  public static float multWidth = 1;
  /**
   * Screen size in pixels, read in init before the scale factors are derived from it.
   */
  public static int width;
  public static int height;
  /**
   * While true, update returns at once and pointer starts are ignored.
   */
  public boolean paused = false;
  /**
   * Set by startNewLevel and cleared by escape and the back key. It decides whether taps count as
   * pinches and whether back closes the launcher.
   */
  boolean gameStarted = false;
  /**
   * Time of the last accepted back press, used to drop a second press that comes within one
   * second.
   */
  private Date backClicked = new Date();
  /**
   * True while an InfoPageLayer is shown; pointer starts are then routed to that page.
   */
  boolean inInfoPage = false;

  ImageLayer startButtonL;
  ImageLayer highScoresButtonL;
  ImageLayer goButton;
  ImageLayer escButton;
  ImageLayer loadingLayer;
  ImageLayer bgLayer;
  ImageLayer infoLayer;

  InfoPageLayer infoPageL;
  CanvasLayer clayer;

  /**
   * Count of balloons launched; addRandomBallon increments it.
   */
  int baloonsNumber = 0;
  /**
   * Milliseconds gathered while no UFO exists. addEnemies spawns one when this reaches its
   * threshold and then resets it; the other no...timer fields work the same way for their own
   * kinds.
   */
  float noUfostimer = 0;

  float noBirdstimer = 0;

  float noBirdonitimer = 0;

  float noPucinitimer = 0;

  float noBatstimer = 0;

  float noBubblestimer = 0;

  float dx = 20;
  float nx = 1;
  /**
   * Position of the last pointer release, with -1 meaning no tap this tick. update passes it to
   * the sprites and then resets it to -1.
   */
  float pinchX = -1;
  float pinchY = -1;

  /**
   * Zero before the first level. startNewLevel increments it, and the digit keys overwrite it
   * directly.
   */
  int levelNumber = 0;

  /**
   * True between levels. While it is set, the level timer stops and nothing spawns.
   */
  boolean gameEnd = true;

  /**
   * Base balloon spawn interval in milliseconds. update divides it by the level number and adds
   * 500.
   */
  float baloonEvery = 1500;
  /**
   * Milliseconds elapsed in the current level.
   */
  float timer = 0;
  int points = 0;
  /**
   * Level length in seconds.
   */
  private static final int levelTime = 120;

  /**
   * Counts of colour-2 balloons launched and popped this level. Their ratio decides whether the
   * player won.
   */
  int purpleLaunched = 0;
  int purpleGot = 0;
  boolean youWon = false;

  /**
   * Storage key under which playingTime is saved.
   */
  private static final String TIME_SPENT_PERSISTED_NAME = "toddBalloons";
  /**
   * Play time between popups, in milliseconds: 300000 ms is five minutes.
   */
  private static final int SHOW_LITE_POPUP_EVERY_MS = 300000;
  /**
   * Accumulated milliseconds of play. It is restored in init and added to while a game is running.
   */
  private float playingTime = 0;
  Image infoImage;
  Font font = PlayN.graphics().createFont("Quantico", Font.Style.BOLD, 16);
  TextLayout tlayout = null;
  Layer layert = null;
  Image goButtonImage = PlayN.assets().getImage("images/go_button.png");
  Image escButtonImage = PlayN.assets().getImage("images/esc_button.png");
  /**
   * Dispatches taps to registered button layers, but only while it is installed as the pointer
   * listener.
   */
  PointerInput input = new PointerInput();
  Cloud1 cloud;
  Sun sun;
  Image helpImage = PlayN.assets().getImage("images/help.png");
  ImageLayer helpL = PlayN.graphics().createImageLayer(helpImage);
  /**
   * Group that holds every sprite, text layer and button. It is added after the background, so it
   * draws above it.
   */
  GroupLayer baloonLayer;

  /**
   * Frames counted during the last full second, as measured by calculFps.
   */
  int fps = 0;

  int fps_cpt = 0;

  Date fps_date = new Date();

  private LauncherInterface launcher;

  /**
   * Keeps the launcher so the game can show or hide ads, close itself and show the popup.
   */
  public BaloonsAndroid(final LauncherInterface launcher) {
    this.launcher = launcher;
  }

  /**
   * Builds the scene and the listeners. It reads the screen size first, because the scale factors
   * and the background scale depend on it.
   */
  @Override
  public void init() {
    width = PlayN.graphics().screenWidth();
    height = PlayN.graphics().screenHeight();

    // Restores the saved play time. A missing key leaves it at 0, and a parse failure is silently
    // ignored.
    try {
      String timeSpent = PlayN.storage().getItem(TIME_SPENT_PERSISTED_NAME);
      if (timeSpent != null) {
        playingTime = Float.parseFloat(timeSpent);
      }
    } catch (Exception e) {

    }

    // Heights scale against 480 and widths against 800. Layers usually take multHeight alone so
    // that they keep their aspect ratio.
    multHeight = (float) height / 480;
    multWidth = (float) width / 800;
    PlayN.graphics().setSize(width, height);

    Image bgImage = PlayN.assets().getImage("images/bg_1.jpg");
    bgLayer = PlayN.graphics().createImageLayer(bgImage);
    bgLayer.setScale(multWidth, multHeight);

    // The background is added to the root before the sprite group, so sprites draw on top of it.
    PlayN.graphics().rootLayer().add(bgLayer);

    // create the layer holding the game sprites
    baloonLayer = PlayN.graphics().createGroupLayer();
    PlayN.graphics().rootLayer().add(baloonLayer);
    // Images are requested early so that the loading layer stays up until assets().isDone reports
    // that every request has finished.
    preloadImages();
    loadingLayer();
    setPointerListener();
    setKeyboardListener();
    sun = new Sun(baloonLayer);
    cloud = new Cloud1(baloonLayer);

    // The menu is shown last, after the sprite group it adds buttons to has been created.
    showStartGameMenu();

    // Chooses between showing and hiding ads by comparing the current date with a fixed cutoff.
    if (BaloonsAndroid.showLinks()) {
      launcher.showAds();
    } else {
      launcher.hideAds();
    }
  }

  /**
   * Chooses the background from the last decimal digit of the level. Level 3 uses bg_3.jpg, and
   * level 13 wraps back to bg_3.jpg.
   */
  private void changeBackground(final int level) {
    Image newBgImage = PlayN.assets().getImage("images/bg_" + (level % 10) + ".jpg");
    bgLayer.setImage(newBgImage);

  }

  /**
   * Scales and centres the loading image only once it has loaded, because scaledWidth depends on
   * the image's real size. update destroys this layer later.
   */
  private void loadingLayer() {
    Image loadingImage = PlayN.assets().getImage("images/loading.png");
    loadingLayer = PlayN.graphics().createImageLayer(loadingImage);
    loadingImage.addCallback(new ResourceCallback<Image>() {
      @Override
      public void done(final Image resource) {

        loadingLayer.setScale(multHeight);
        loadingLayer.setTranslation(widthCentered(loadingLayer), 10);

        baloonLayer.add(loadingLayer);

      }

      @Override
      public void error(final Throwable err) {
      }
    });
  }

  /**
   * Each getImage call starts a load whose result is discarded here. This lets later getImage
   * calls and assets().isDone cover these files.
   */
  private void preloadImages() {
    PlayN.assets().getImage("images/loading.png");
    PlayN.assets().getImage("images/Cloud1.png");
    PlayN.assets().getImage("images/start_button.png");
    PlayN.assets().getImage("images/hscores_button.png");
    PlayN.assets().getImage("images/help_button.png");
    PlayN.assets().getImage("images/help.png");
    PlayN.assets().getImage(Baloon.IMAGE_R);
    PlayN.assets().getImage(Baloon.IMAGE_P);
    PlayN.assets().getImage(Baloon.IMAGE_G);
    PlayN.assets().getImage(Baloon.IMAGE_R_BOOM);
    PlayN.assets().getImage(Baloon.IMAGE_P_BOOM);
    PlayN.assets().getImage(Baloon.IMAGE_G_BOOM);
    PlayN.assets().getImage("images/go_button.png");
    PlayN.assets().getImage("images/esc_button.png");

    PlayN.assets().getImage(Bird.IMAGE);
    PlayN.assets().getImage(Ufo.IMAGE);
    PlayN.assets().getImage(Ufo.IMAGE_EXPLOSION);
  }

  /**
   * Replaces any earlier keyboard listener. It is called again whenever the name form or a button
   * has taken over input.
   */
  private void setKeyboardListener() {
    PlayN.keyboard().setListener(new Keyboard.Adapter() {

      @Override
      public void onKeyDown(final Keyboard.Event event) {
        // S starts a level. startNewLevel only resets state when the previous level has ended.
        if (event.key() == Key.S) {
          startNewLevel();
        }
        // DOWN pops every live balloon at once.
        if (event.key() == Key.DOWN) {
          for (Baloon baloon : baloons) {
            baloon.boom();
          }
        }
        if (event.key() == Key.ESCAPE) {
          escape();
        }

        // Maps K0 to K9 onto 0 to 9 by enum ordinal, which assumes these keys are consecutive in
        // Key. For example, pressing K3 sets levelNumber to 3 immediately.
        if (event.key().ordinal() >= Key.K0.ordinal() && event.key().ordinal() <= Key.K9.ordinal()) {
          levelNumber = event.key().ordinal() - Key.K0.ordinal();
        }

      }

      @Override
      public void onKeyUp(final Keyboard.Event event) {
        // Handled on key up. Back or B closes the launcher from the menu and returns to the menu
        // during a game.
        if (event.key() == Key.BACK || event.key() == Key.B) {
          Date now = new Date();
          // The cutoff is now minus one second. A press is accepted only if the previous accepted
          // press came before that cutoff.
          Date back = new Date(now.getTime() - 1000); // don't allow double clicks!
          if (backClicked.before(back)) {
            backClicked = new Date();
            if (!gameStarted) {
              launcher.closeLauncher();
            } else {
              gameStarted = false;
              if (BaloonsAndroid.showLinks()) {
                launcher.showAds();
              } else {
                launcher.hideAds();
              }

              escape();
            }
          }
        }
      }
    });
  }

  /**
   * Replaces the current pointer listener, taking input back from PointerInput or the name form.
   */
  private void setPointerListener() {
    PlayN.pointer().setListener(new Pointer.Adapter() {
      @Override
      public void onPointerEnd(final Pointer.Event event) {
        if (!paused && gameStarted) {
          pinchX = event.x();
          pinchY = event.y();
        }
      }

      @Override
      public void onPointerStart(final Pointer.Event event) {
        if (!paused) {
          // The info page gets taps first. Otherwise, in the menu, the lower half of the screen
          // opens the info page and the upper half starts a level.
          if (inInfoPage) {
            infoPageL.onPointerStart(event);
          } else if (!gameStarted && event.y() > height / 2) {
            setPointerListener();
            setKeyboardListener();
            Art.playSound(100);
            inInfoPage = true;
            infoPageL = new InfoPageLayer();
          } else if (!gameStarted) {
            setPointerListener();
            setKeyboardListener();
            startNewLevel();
          }
        }
      }

    });
  }

  /**
   * Non-null while the name form is shown; paint and update forward to it only in that case.
   */
  protected Interface _iface = null;

  /**
   * Hands the pointer and keyboard listeners to a tripleplay Interface so the form receives input,
   * and builds its root on the PlayN root layer. resetIface gives input back to the game.
   */
  private void insertYourName() {
    // Interfaces requires access to the key/ptr listeners
    _iface = new Interface(null);
    PlayN.pointer().setListener(_iface.plistener);
    PlayN.keyboard().setListener(_iface.klistener);

    Stylesheet rootSheet =
        Stylesheet.builder().add(Group.class, Style.HALIGN.center, Style.VALIGN.top).add(Label.class,
            Style.FONT.is(font)).add(Button.class, Style.FONT.is(font)).create();

    // create the root element holding the name page
    root = _iface.createRoot(AxisLayout.vertical().offStretch(), rootSheet, PlayN.graphics()
        .rootLayer());
    root.setSize(300, 350)
        .addStyles(Style.VALIGN.center);

    // The page receives the final points and level, plus this game so it can call back into it.
    TPage page = new InsertYourNamePageAndroid(points, levelNumber, this);

    root.add(page.createInterface());
    // Places the form as a 300x400 box, left edge 250 and top edge -10.
    root.setBounds(250, -10, 300, 400);
  }

  public Root root;

  /**
   * Hides the form, drops the interface so paint and update stop forwarding, and reinstalls the
   * game listeners.
   */
  public void resetIface() {
    _iface = null;
    root.setVisible(false);
    setPointerListener();
    setKeyboardListener();
  }

  /**
   * Only the name-entry interface needs explicit painting here.
   */
  @Override
  public void paint(final float alpha) {
    if (_iface != null) {
      _iface.paint(alpha);
    }
  }

  /**
   * Advances the game by delta milliseconds. It runs the whole game loop, in order: info-page
   * exit, play-time persistence, sprite updates and scoring, spawning, and the end-of-level check.
   */
  @Override
  public void update(final float delta) {
    if (paused) {
      return;
    }
    // Once the info page layer is destroyed, its state is cleared and escape returns to the start
    // menu.
    if (infoPageL != null && infoPageL.il.destroyed()) {
      infoPageL = null;
      inInfoPage = false;
      escape();
    }

    if (gameStarted) {
      playingTime += delta;

      // Saves only when playingTime lands exactly on a multiple of 60000 ms.
      if (playingTime % 60000 == 0) {
        // store every minute
        try {
          PlayN.storage().setItem(TIME_SPENT_PERSISTED_NAME, "" + playingTime);
        } catch (Exception e) {
        }
      }

      // Shows the popup when playingTime lands exactly on a multiple of 300000 ms.
      if (playingTime % SHOW_LITE_POPUP_EVERY_MS == 0) {
        // show lite version popup
        launcher.showLitePopup(false);
      }
    }

    // Removes the loading image once every requested asset has finished.
    if (PlayN.assets().isDone() && loadingLayer != null && !loadingLayer.destroyed()) {
      loadingLayer.destroy();
    }

    if (_iface != null) {
      _iface.update(delta);
    }
    if (!gameEnd) {

      timer += delta;
    }
    // add or recalculate balloons

    boolean pinched = false;
    // A positive pinchX means a tap was recorded since the last tick.
    if (pinchX > 0) {
      pinched = true;

    }
    Iterator<Baloon> e = baloons.iterator();
    while (e.hasNext()) {
      Baloon baloon = e.next();
      // Scores each balloon as it is removed. A popped colour-2 balloon earns 5000 minus its life,
      // and any other popped balloon earns 4000 minus its life; for example, life 1200 gives 2800.
      // A balloon destroyed by others costs 100 points.
      if (baloon.toBeRemoved) {
        // gained points
        if (baloon.pinched == true) {
          if (baloon.colour == 2) {
            points += 5000 - baloon.life;
            purpleGot++;
          } else {
            points += 4000 - baloon.life;

          }
        } else if (baloon.destroiedByOthers) {
          points -= 100;
        }
        e.remove();
        continue;
      }
      // Without a tap, the sprites get -1, -1 as their position.
      if (pinched) {
        baloon.update(delta, pinchX, pinchY);

      } else {
        baloon.update(delta, -1, -1);

      }
    }
    // The cloud and sun react to the same tap as the balloons.
    cloud.update(delta, pinched ? pinchX : -1, pinched ? pinchY : -1);
    sun.update(delta, pinched ? pinchX : -1, pinched ? pinchY : -1);

    // A removed bird is worth 3000 points. Birdone and Pulcino below score the same way, and the
    // enemies are also handed the balloon list.
    Iterator<Bird> ebird = birds.iterator();
    while (ebird.hasNext()) {
      Bird bird = ebird.next();
      if (bird.toBeRemoved) {
        ebird.remove();
        points += 3000;
        continue;
      }
      bird.update(delta, baloons, pinched ? pinchX : -1, pinched ? pinchY : -1);

    }

    Iterator<Birdone> ebirdoni = birdoni.iterator();
    while (ebirdoni.hasNext()) {
      Birdone birdone = ebirdoni.next();
      if (birdone.toBeRemoved) {
        ebirdoni.remove();
        points += 3000;
        continue;
      }
      birdone.update(delta, baloons, pinched ? pinchX : -1, pinched ? pinchY : -1);

    }
    Iterator<Pulcino> epulcino = pucini.iterator();
    while (epulcino.hasNext()) {
      Pulcino pulcino = epulcino.next();
      if (pulcino.toBeRemoved) {
        epulcino.remove();
        points += 3000;
        continue;
      }
      pulcino.update(delta, baloons, pinched ? pinchX : -1, pinched ? pinchY : -1);
    }

    // A removed UFO is worth 5000 points, and so are bubbles and bats below.
    Iterator<Ufo> eufo = ufos.iterator();
    while (eufo.hasNext()) {
      Ufo ufo = eufo.next();
      if (ufo.toBeRemoved) {
        eufo.remove();
        points += 5000;
        continue;
      }
      ufo.update(delta, baloons, pinched ? pinchX : -1, pinched ? pinchY : -1);
    }
    
    Iterator<Bubble> ebubble = bubbles.iterator();
    while (ebubble.hasNext()) {
      Bubble bubble = ebubble.next();
      if (bubble.toBeRemoved) {
        ebubble.remove();
        points += 5000;
        continue;
      }
      bubble.update(delta, baloons, pinched ? pinchX : -1, pinched ? pinchY : -1);
    }

    Iterator<Bat> ebat = bats.iterator();
    while (ebat.hasNext()) {
      Bat bat = ebat.next();
      if (bat.toBeRemoved) {
        ebat.remove();
        points += 5000;
        continue;
      }
      bat.update(delta, baloons, pinched ? pinchX : -1, pinched ? pinchY : -1);
    }

    // The tap is consumed, so it affects only this one tick.
    pinchX = -1;
    pinchY = -1;
    if (!gameEnd) {
      addEnemies(delta);
      // Shows the seconds left. For example, timer 45500 gives 120 - 45 = 75.
      texts("SCORE: " + points + "\n TIME: " + (levelTime - (int) (timer / 1000)));
      // At 120 seconds the level ends: every sprite is cleared, and the player wins when more than
      // 10 percent of colour-2 balloons were popped.
      if (timer / 1000 >= levelTime) {
        gameEnd = true;

        removeAllBallonsFromView();
        removeAllUfosFromView();
        removeAllBirdsFromView();
        // For example, 3 popped out of 20 launched gives 15.0, which is a win, and the end menu
        // receives 15.
        Double percent = (100d * purpleGot / purpleLaunched);
        if (percent > 10) {
          youWon = true;
        } else {
          youWon = false;
        }
        showEndLevelMenu(percent.intValue());
      }
      if (!gameEnd) {
        // The spawn interval shrinks with the level: level 1 gives 2000 ms and level 3 gives 1000
        // ms. The remainder test fires on the one tick that crosses each multiple of the interval.
        float interval = baloonEvery / levelNumber + 500;
        if (timer % interval < delta) { // add a new baloon once per interval

          addRandomBallon();
        }
      }
    }
  }

  /**
   * Total number of live enemies across the six enemy lists.
   */
  private int totalEnemies() {
    return birds.size() + ufos.size() + bubbles.size() + bats.size() + birdoni.size()
        + pucini.size();
  }

  /**
   * Spawns enemies only while fewer than 4 exist, or always above level 2. Bats, Pulcino and
   * Birdone need at least levels 4, 3 and 2; they and bubbles also need more than 30 seconds into
   * the level and 10 seconds with none of their kind. UFOs and birds appear after 2 seconds
   * without one. All of them start hidden.
   */
  private void addEnemies(final float delta) {
    if (totalEnemies() < 4 || levelNumber > 2) {
      if (timer / 1000 > 30 && levelNumber >= 4 && bats.size() == 0) {
        noBatstimer += delta;
        if (noBatstimer >= 10000) {
          noBatstimer = 0;
          addBat(true);
        }
      }
      if (timer / 1000 > 30 && levelNumber >= 3 && pucini.size() == 0) {
        noPucinitimer += delta;
        if (noPucinitimer >= 10000) {
          noPucinitimer = 0;
          addPulcino(true);
        }
      }
      if (timer / 1000 > 30 && levelNumber >= 2 && birdoni.size() == 0) {
        noBirdonitimer += delta;
        if (noBirdonitimer >= 10000) {
          noBirdonitimer = 0;
          addBirdone(true);
        }
      }
      if (timer / 1000 > 30 && bubbles.size() == 0) {
        noBubblestimer += delta;
        if (noBubblestimer >= 10000) {
          noBubblestimer = 0;
          addBubble(true);
        }
      }
      if (ufos.size() == 0) {
        noUfostimer += delta;
        if (noUfostimer >= 2000) {
          noUfostimer = 0;
          addUfo(true);
        }
      }

      if (birds.size() == 0) {
        noBirdstimer += delta;
        if (noBirdstimer >= 2000) {
          noBirdstimer = 0;
          addBird(true);
        }
      }
    }
  }

  /**
   * Also clears bats and bubbles, destroying each sprite before removing it from its list.
   */
  private void removeAllUfosFromView() {
    Iterator<Ufo> eufo = ufos.iterator();
    while (eufo.hasNext()) {
      Ufo ufo = eufo.next();
      ufo.destroy();
      eufo.remove();
    }
    Iterator<Bat> ebat = bats.iterator();
    while (ebat.hasNext()) {
      Bat bat = ebat.next();
      bat.destroy();
      ebat.remove();
    }
    Iterator<Bubble> ebubble = bubbles.iterator();
    while (ebubble.hasNext()) {
      Bubble bubble = ebubble.next();
      bubble.destroy();
      ebubble.remove();
    }
  }

  /**
   * Clears the Bird, Birdone and Pulcino lists, destroying each sprite first.
   */
  private void removeAllBirdsFromView() {
    Iterator<Bird> ebird = birds.iterator();
    while (ebird.hasNext()) {
      Bird bird = ebird.next();

      bird.destroy();
      ebird.remove();
    }

    Iterator<Birdone> ebirdoni = birdoni.iterator();
    while (ebirdoni.hasNext()) {
      Birdone birdone = ebirdoni.next();

      birdone.destroy();
      ebirdoni.remove();
    }
    Iterator<Pulcino> epulcino = pucini.iterator();
    while (epulcino.hasNext()) {
      Pulcino pulcino = epulcino.next();

      pulcino.destroy();
      epulcino.remove();
    }
  }

  private void removeAllBallonsFromView() {
    Iterator<Baloon> e = baloons.iterator();
    while (e.hasNext()) {
      Baloon baloon = e.next();
      baloon.destroy();
      e.remove();
    }
  }

  /**
   * A hidden UFO starts at y = -5, just above the top edge, at a random x. Bubbles and bats below
   * use the same placement.
   */
  private void addUfo(final boolean hidden) {
    float x = (float) (Math.random() * PlayN.graphics().width());
    float y = (float) (Math.random() * PlayN.graphics().height());
    Ufo ufo = new Ufo(baloonLayer, x, hidden ? -5 : y);
    ufos.add(ufo);
  }
  
  private void addBubble(final boolean hidden) {
    float x = (float) (Math.random() * PlayN.graphics().width());
    float y = (float) (Math.random() * PlayN.graphics().height());
    Bubble bubble = new Bubble(baloonLayer, x, hidden ? -5 : y);
    bubbles.add(bubble);
  }

  private void addBat(final boolean hidden) {
    float x = (float) (Math.random() * PlayN.graphics().width());
    float y = (float) (Math.random() * PlayN.graphics().height());
    Bat bat = new Bat(baloonLayer, x, hidden ? -5 : y);
    bats.add(bat);
  }

  /**
   * A hidden bird starts at x = -5, just past the left edge, otherwise at x = 50. Its y is random
   * between 10 and 290.
   */
  private void addBird(final boolean hidden) {

    float yy = (float) (Math.random() * 280.0) + 10;
    Bird bird = new Bird(baloonLayer, hidden ? -5 : 50, yy);
    birds.add(bird);
  }

  private void addBirdone(final boolean hidden) {

    float yy = (float) (Math.random() * 280.0) + 10;
    Birdone birdone = new Birdone(baloonLayer, hidden ? -5 : 50, yy);
    birdoni.add(birdone);
  }

  private void addPulcino(final boolean hidden) {
    float yy = (float) (Math.random() * 280.0) + 10;
    Pulcino pulcino = new Pulcino(baloonLayer, hidden ? -5 : 50, yy);
    pucini.add(pulcino);
  }

  /**
   * Clamps x to 50 pixels inside each side edge and starts the balloon at the bottom of the
   * screen. Colour is 0 to 7, and 2 counts as purple, so about one balloon in eight is purple. The
   * final flag is true above level 10.
   */
  private void addRandomBallon() {
    float xx = (float) (Math.random() * PlayN.graphics().width());
    if (xx <= 50) {
      xx = 50;
    } else if (xx >= PlayN.graphics().width() - 50) {
      xx = PlayN.graphics().width() - 50;
    }
    int colour = r.nextInt(8);
    if (colour == 2) {
      purpleLaunched++;
    }

    baloonsNumber++;
    Baloon baloon =
        new Baloon(baloonLayer, xx, PlayN.graphics().height(), colour, levelNumber > 10);
    baloons.add(baloon);
  }

  /**
   * Replaces the score text with a new layer wrapped at 200 px and scaled by 1.5 times multHeight.
   * It is pinned bottom-left by subtracting its scaled height from the screen height, and depth
   * 1000 keeps it above the sprites.
   */
  public void texts(final String text) {
    if (layert != null) {
      layert.destroy();
    }

    tlayout =
        PlayN.graphics().layoutText(
            text,
            new TextFormat().withFont(font).withWrapping(200, TextFormat.Alignment.LEFT)
                .withEffect(TextFormat.Effect.shadow(0x33000000, 2, 2)));

    layert = createTextLayer(tlayout);
    layert.setScale(multHeight * 1.5f);
    layert.setTranslation(10, height - tlayout.height() * multHeight * 1.5f);
    layert.setDepth(1000f);
    baloonLayer.add(layert);

  }

  /**
   * Shows the result text centred on screen. A win adds the GO button; a loss opens the name form
   * instead.
   */
  private void showEndLevelMenu(final int percent) {
    if (layert != null) {
      layert.destroy();
    }
    String text = "Well Done! " + points + " points! Press GO to continue to level "
        + (levelNumber + 1) + "!";
    if (!youWon) {
      // You lost? You will be able to replay and insert your name, press ESC to finish
      text = "You Lost :( " + points + " points! (" + percent + "%) level " + levelNumber
          + " Insert your name,press DONE and GO to replay this level or ESC to exit ";
    }

    tlayout =
        PlayN.graphics().layoutText(
            text,
            new TextFormat().withFont(font).withWrapping(300, TextFormat.Alignment.CENTER)
                .withEffect(TextFormat.Effect.shadow(0x33000000, 2, 2)));

    layert = createTextLayer(tlayout);
    layert.setScale(multHeight * 1.3f);
    layert.setTranslation(widthCentered(tlayout), heightCentered(tlayout));
    layert.setDepth(1000f);
    baloonLayer.add(layert);
    if (youWon) {
      showStartNewLevelButton();

    } else {
      insertYourName();
    }

  }

  /**
   * Shows GO and ESC together so that the player can replay the level or leave.
   */
  public void showRepeatLevelButton() {
    showStartNewLevelButton();
    showEscButton();

  }

  /**
   * Installs PointerInput so that it receives taps, and registers the ESC layer once its image has
   * loaded. Triggering it removes the button, restores the game listeners and returns to the menu.
   */
  private void showEscButton() {
    escButton = PlayN.graphics().createImageLayer(escButtonImage);

    PlayN.pointer().setListener(input.plistener);
    escButtonImage.addCallback(new ResourceCallback<Image>() {
      @Override
      public void done(final Image image) {

        escButton.setScale(multHeight * 2f);
        escButton.setTranslation(0, PlayN.graphics().height() - escButton.scaledHeight());
        baloonLayer.add(escButton);

        input.register(escButton, new PointerInput.Action() {
          @Override
          public void onTrigger() {
            escButton.destroy();
            setPointerListener();
            setKeyboardListener();
            escape();
          }
        });
      }

      @Override
      public void error(final Throwable err) {
        PlayN.log().error("Error loading image!", err);
      }
    });
  }

  /**
   * Places GO in the bottom-right corner at twice multHeight. Its action restores the game
   * listeners before startNewLevel, which replays the same level after a loss.
   */
  public void showStartNewLevelButton() {
    goButton = PlayN.graphics().createImageLayer(goButtonImage);

    PlayN.pointer().setListener(input.plistener);
    goButtonImage.addCallback(new ResourceCallback<Image>() {
      @Override
      public void done(final Image image) {

        goButton.setScale(multHeight * 2f);
        goButton.setTranslation(PlayN.graphics().width() - goButton.scaledWidth(), PlayN.graphics()
            .height()
            - goButton.scaledHeight());
        baloonLayer.add(goButton);

        input.register(goButton, new PointerInput.Action() {
          @Override
          public void onTrigger() {
            setPointerListener();
            setKeyboardListener();
            startNewLevel();
          }
        });
      }

      @Override
      public void error(final Throwable err) {
        PlayN.log().error("Error loading image!", err);
      }
    });
  }

  /**
   * Builds the menu only when the start button is absent or destroyed. The start button is centred
   * in the upper half plus 20 px, the high-scores button in the lower half. For example, with
   * height 480 and scaled height 100, the start button's y is (240 - 100) / 2 + 20 = 90.
   */
  private void showStartGameMenu() {
    if (startButtonL == null || startButtonL.destroyed()) {

      Image startButtonImage = PlayN.assets().getImage("images/start_button.png");
      Image highScoresButtonImage = PlayN.assets().getImage("images/hscores_button.png");
      startButtonL = PlayN.graphics().createImageLayer(startButtonImage);
      highScoresButtonL = PlayN.graphics().createImageLayer(highScoresButtonImage);
      startButtonImage.addCallback(new ResourceCallback<Image>() {
        @Override
        public void done(final Image image) {

          startButtonL.setScale(multHeight);
          startButtonL
              .setTranslation(widthCentered(startButtonL), (height / 2 - startButtonL
                  .scaledHeight())
                  / 2f + 20);
          baloonLayer.add(startButtonL);

        }

        @Override
        public void error(final Throwable err) {
          PlayN.log().error("Error loading image!", err);
        }
      });
      highScoresButtonImage.addCallback(new ResourceCallback<Image>() {
        @Override
        public void done(final Image image) {

          highScoresButtonL.setScale(multHeight);
          highScoresButtonL.setTranslation(
              widthCentered(highScoresButtonL),
              height
                  / 2
                  + (height / 2 - highScoresButtonL.scaledHeight())
                  / 2f);
          baloonLayer.add(highScoresButtonL);
        }

        @Override
        public void error(final Throwable err) {
          PlayN.log().error("Error loading image!", err);
        }
      });
    }
  }

  /**
   * Clears the menus and shows ESC, then fetches scores over HTTP. The JSON array highScores is
   * parsed into ranked lines of name, level and score; a failure is only logged.
   */
  private void showHighScores() {
    removeMenus();
    showEscButton();
    if (layert != null) {
      layert.destroy();
    }

    PlayN.net().get("getHighScores.do", new Callback<String>() {

      @Override
      public void onSuccess(final String result) {
        PlayN.log().info("getHighScores: " + result);

        String text = "Hall Of Fame\nRank- Name,  Level,  Score\n\n";

        Json.Array jsonEntities = PlayN.json().parse(result).getArray("highScores");
        for (int i = 0; i < jsonEntities.length(); ++i) {
          Json.Object jsonEntity = jsonEntities.getObject(i);
          String name = jsonEntity.getString("name");
          int level = jsonEntity.getInt("level");
          double score = jsonEntity.getNumber("score");

          text += (i + 1) + "- " + name + ",  " + level + ",  " + score + "\n";

        }
        tlayout =
            PlayN.graphics().layoutText(
                text,
                new TextFormat().withFont(font).withWrapping(350, TextFormat.Alignment.CENTER)
                    .withEffect(TextFormat.Effect.shadow(0x33000000, 2, 2)));

        layert = createTextLayer(tlayout);
        layert.setScale(multHeight);
        layert.setTranslation(widthCentered(tlayout), heightCentered(tlayout));
        layert.setDepth(1000f);
        baloonLayer.add(layert);
      }

      @Override
      public void onFailure(final Throwable cause) {
        PlayN.log().info("getHighScores: " + cause.toString());
      }

    });
  }

  /**
   * Destroys whichever menu and button layers exist. The help layer is destroyed as well.
   */
  private void removeMenus() {
    if (startButtonL != null) {
      startButtonL.destroy();
      highScoresButtonL.destroy();
    }
    if (goButton != null) {
      goButton.destroy();
    }
    if (escButton != null) {
      escButton.destroy();
    }
    if (helpL != null) {
      helpL.destroy();
    }
  }

  /**
   * Create a layer for some text using a canvas layer.
   */
  protected Layer createTextLayer(final TextLayout layout) {
    // The canvas size is rounded up with ceil, so fractional text bounds are not clipped. The
    // layer is also kept in clayer.
    clayer =
        PlayN.graphics().createCanvasLayer((int) Math.ceil(layout.width()),
            (int) Math.ceil(layout.height()));
    clayer.canvas().drawText(layout, 0, 0);
    return clayer;
  }

  /**
   * Counts calls within one-second windows; when a window closes, the count is published to fps
   * and restarted.
   */
  private void calculFps() {
    if (new Date().getTime() - fps_date.getTime() < 1000) {
      fps_cpt++;
    } else {
      fps = fps_cpt;

      fps_cpt = 0;
      fps_date = new Date();

    }
  }

  /**
   * Asks PlayN to call update every 25 ms, which is 40 times a second.
   */
  @Override
  public int updateRate() {
    return 25;
  }

  /**
   * Always marks the game as started, but resets state only after a level has ended. After a win
   * the points are kept and the level rises; after a loss the points reset and the same level
   * repeats; from level 0 both happen. Each new level starts with one visible UFO and one visible
   * bird.
   */
  private void startNewLevel() {
    gameStarted = true;
    if (infoLayer != null && !infoLayer.destroyed()) {
      infoLayer.destroy();
    }

    if (gameEnd) {
      if (!youWon || levelNumber == 0) {
        points = 0;
      }
      if (youWon || levelNumber == 0) {
        levelNumber++;
      }
      changeBackground(levelNumber);
      addUfo(false);
      addBird(false);
      gameEnd = false;
      timer = 0;
      noUfostimer = 0;
      noBirdstimer = 0;
      purpleLaunched = 0;

      purpleGot = 0;
      youWon = false;
      if (layert != null) {

        layert.destroy();
      }
      removeMenus();
    }

  }

  /**
   * Left x that centres the item horizontally on the screen.
   */
  private float widthCentered(final Image image) {

    return PlayN.graphics().width() / 2 - image.width() / 2f;
  }

  private float widthCentered(final ImageLayer imageLayer) {

    return PlayN.graphics().width() / 2 - imageLayer.scaledWidth() / 2f;
  }

  /**
   * Assumes the text is scaled by 1.3 times multHeight, which matches the scale set in
   * showEndLevelMenu.
   */
  private float widthCentered(final TextLayout tl) {

    return PlayN.graphics().width() / 2 - tl.width() * multHeight * 1.3f / 2f;
  }

  private float heightCentered(final Image image) {

    return PlayN.graphics().height() / 2 - image.height() / 2f;
  }

  private float heightCentered(final ImageLayer imageLayer) {

    return PlayN.graphics().height() / 2 - imageLayer.scaledHeight() / 2f;
  }

  /**
   * Top y for text scaled by 1.3 times multHeight; it also uses that factor.
   */
  private float heightCentered(final TextLayout tl) {

    return PlayN.graphics().height() / 2 - tl.height() * multHeight * 1.3f / 2f;
  }

  /**
   * Returns to the start menu. It clears every sprite and button, resets the level, points, timers
   * and purple counts, and removes the text.
   */
  private void escape() {
    gameStarted = false;
    removeAllBallonsFromView();
    removeAllUfosFromView();
    removeAllBirdsFromView();
    removeMenus();
    levelNumber = 0;
    gameEnd = true;
    timer = 0;
    noUfostimer = 0;
    noBirdstimer = 0;
    points = 0;
    purpleLaunched = 0;

    purpleGot = 0;
    youWon = false;
    if (layert != null) {

      layert.destroy();
    }

    showStartGameMenu();
  }

  /**
   * Returns true once the current date is after a fixed cutoff. Calendar months are zero-based, so
   * the month argument counts from 0.
   */
  public static boolean showLinks() {
    Calendar today = Calendar.getInstance();
    Calendar lastAllowedCalendarDate = Calendar.getInstance();
    lastAllowedCalendarDate.set(2012, 7, 1);
    return today.after(lastAllowedCalendarDate);
  }
}
