// Stand-in for PlayN's Android backend (no registry serves it): the activity a game starts from.
package playn.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import playn.core.Key;
import playn.core.PlayN;

/**
 * Makes the platform and a full-screen view, then calls main(). Touches on the view reach the
 * pointer and touch listeners, keys the keyboard listener; pause, resume and destroy reach the
 * game loop and every sound.
 */
public abstract class GameActivity extends Activity {

  private FrameLayout viewLayout;
  private AndroidPlatform platform;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A plain view with no drawing, where PlayN's Android activity shows an OpenGL surface.
    View gameView = new View(this) {
      @Override
      public boolean onTouchEvent(MotionEvent event) {
        platform.touch(event.getActionMasked(), event.getX(), event.getY());
        return true;
      }
    };
    viewLayout = new FrameLayout(this);
    viewLayout.addView(gameView, FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.MATCH_PARENT);
    setContentView(viewLayout);
    platform = AndroidPlatform.instance = new AndroidPlatform(this);
    PlayN.setPlatform(platform);
    main();
  }

  /** Starts the game, with PlayN.run. */
  public abstract void main();

  /** The layout that holds the game's view; other views can be laid over it. */
  public FrameLayout viewLayout() {
    return viewLayout;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    Key key = keyFor(keyCode);
    if (key == null) {
      return super.onKeyDown(keyCode, event);
    }
    platform.key(key, true);
    return true;
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    Key key = keyFor(keyCode);
    if (key == null) {
      return super.onKeyUp(keyCode, event);
    }
    platform.key(key, false);
    return true;
  }

  /** Letters, digits, arrows, ESCAPE and BACK; null for any other key. */
  public static Key keyFor(int keyCode) {
    // Only these keys reach the game, while PlayN's Android backend maps most of Android's key
    // codes; any other key goes on to the activity's default handling.
    if (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z) {
      return Key.values()[Key.A.ordinal() + keyCode - KeyEvent.KEYCODE_A];
    }
    if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
      return Key.values()[Key.K0.ordinal() + keyCode - KeyEvent.KEYCODE_0];
    }
    switch (keyCode) {
      case KeyEvent.KEYCODE_DPAD_UP: return Key.UP;
      case KeyEvent.KEYCODE_DPAD_DOWN: return Key.DOWN;
      case KeyEvent.KEYCODE_DPAD_LEFT: return Key.LEFT;
      case KeyEvent.KEYCODE_DPAD_RIGHT: return Key.RIGHT;
      case KeyEvent.KEYCODE_ESCAPE: return Key.ESCAPE;
      case KeyEvent.KEYCODE_BACK: return Key.BACK;
      default: return null;
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    platform.pause();
    for (AndroidSound sound : AndroidSound.sounds) {
      sound.onPause();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    platform.resume();
    for (AndroidSound sound : AndroidSound.sounds) {
      sound.onResume();
    }
  }

  @Override
  protected void onDestroy() {
    platform.pause();
    for (AndroidSound sound : AndroidSound.sounds) {
      sound.onDestroy();
    }
    AndroidSound.sounds.clear();
    super.onDestroy();
  }
}
