// Stand-in for the phone, which is not rebuilt: runs the launcher activity under Robolectric on an
// 800x480 landscape screen and plays a session read from standard input, one command a line:
// tap X Y, key NAME (a playn.core.Key name), wait MS, screen.
package co.priratia.toddlers.balloons;

import static org.robolectric.Shadows.shadowOf;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import ads.AdView;
import playn.android.AndroidCanvasImage;
import playn.android.AndroidImage;
import playn.android.GameActivity;
import playn.core.GroupLayer;
import playn.core.Image;
import playn.core.ImageLayer;
import playn.core.Key;
import playn.core.Layer;
import playn.core.PlayN;
import pythagoras.f.Point;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class Phone {

  public static void main(String[] args) {
    Result result = JUnitCore.runClasses(Phone.class);
    for (Failure failure : result.getFailures()) {
      System.err.println(failure.getTrace());
    }
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  @Test
  public void play() throws Exception {
    BalloonsActivity activity = Robolectric.buildActivity(BalloonsActivity.class).setup().get();
    run(0);
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    for (String line; (line = in.readLine()) != null;) {
      String[] words = line.trim().split("\\s+");
      if (words[0].equals("tap")) {
        tap(activity, Float.parseFloat(words[1]), Float.parseFloat(words[2]));
      } else if (words[0].equals("key")) {
        key(activity, Key.valueOf(words[1].toUpperCase(Locale.ROOT)));
      } else if (words[0].equals("wait")) {
        run(Long.parseLong(words[1]));
      } else if (words[0].equals("screen")) {
        System.out.print(screen(activity));
      } else if (!words[0].isEmpty()) {
        System.out.println("unknown command: " + line);
      }
    }
    System.out.print(screen(activity));
  }

  /** A touch down and up at x, y. */
  public static void tap(GameActivity activity, float x, float y) {
    long now = SystemClock.uptimeMillis();
    activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
  }

  /** A key down and up. */
  public static void key(GameActivity activity, Key key) {
    int code = 0;
    while (GameActivity.keyFor(code) != key) {
      if (++code > KeyEvent.getMaxKeyCode()) {
        throw new IllegalArgumentException("No key on the phone for " + key);
      }
    }
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
  }

  /** Runs the game loop for ms milliseconds. */
  public static void run(long ms) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
  }

  /**
   * Every visible layer in paint order with its image's asset path or the text drawn in it, and
   * its position and size on screen; then the ad slot, any open dialog and whether the activity
   * has finished.
   */
  public static String screen(GameActivity activity) {
    StringBuilder out = new StringBuilder();
    for (ImageLayer layer : layers()) {
      Point at = Layer.Util.layerToScreen(layer, 0, 0);
      out.append(nameOf(layer.image())).append(String.format(Locale.ROOT,
          " at %.0f,%.0f size %.0fx%.0f%n", at.x, at.y, layer.scaledWidth(),
          layer.scaledHeight()));
    }
    boolean ad = false;
    ViewGroup views = activity.viewLayout();
    for (int i = 0; i < views.getChildCount(); i++) {
      View view = views.getChildAt(i);
      ad |= view instanceof AdView && view.getVisibility() == View.VISIBLE;
    }
    out.append("ad: ").append(ad ? "shown" : "hidden").append('\n');
    AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    if (dialog != null && dialog.isShowing()) {
      out.append("dialog: ").append(shadowOf(dialog).getMessage()).append(" [")
          .append(dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText())
          .append("] [")
          .append(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText())
          .append("]\n");
    }
    out.append("finished: ").append(activity.isFinishing()).append('\n');
    return out.toString();
  }

  /** Every visible image layer with an image, in paint order. */
  public static List<ImageLayer> layers() {
    List<ImageLayer> layers = new ArrayList<ImageLayer>();
    collect(PlayN.graphics().rootLayer(), layers);
    return layers;
  }

  private static void collect(Layer layer, List<ImageLayer> layers) {
    if (!layer.visible()) {
      return;
    }
    if (layer instanceof GroupLayer) {
      GroupLayer group = (GroupLayer) layer;
      for (int i = 0; i < group.size(); i++) {
        collect(group.get(i), layers);
      }
    } else if (layer instanceof ImageLayer && ((ImageLayer) layer).image() != null) {
      layers.add((ImageLayer) layer);
    }
  }

  /** The asset path of an image, its sheet's path and frame, or the text drawn in it. */
  public static String nameOf(Image image) {
    if (image instanceof AndroidCanvasImage) {
      return "text \"" + String.join(" / ", ((AndroidCanvasImage) image).texts)
          .replace("\n", " | ") + "\"";
    } else if (image instanceof Image.Region) {
      Image.Region region = (Image.Region) image;
      return ((AndroidImage) region.parent()).path + " frame " + Math.round(region.x()) + ","
          + Math.round(region.y());
    }
    return ((AndroidImage) image).path;
  }
}
