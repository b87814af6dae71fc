// Stand-in for PlayN's Android backend (no registry serves it): the base of the game's sounds.
package playn.android;

import java.util.ArrayList;
import java.util.List;

import android.os.Handler;
import android.os.Looper;

import playn.core.AbstractSound;

/**
 * A sound that follows the activity's life: GameActivity hands its pause, resume and destroy to
 * every sound made. Its file is read from the APK when it is made, so it reports itself loaded to
 * PlayN's asset count on the main looper's next turn, once its callbacks are in.
 */
public abstract class AndroidSound extends AbstractSound {

  static final List<AndroidSound> sounds = new ArrayList<AndroidSound>();

  public AndroidSound() {
    sounds.add(this);
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        onLoadComplete();
      }
    });
  }

  abstract void onPause();

  abstract void onResume();

  abstract void onDestroy();
}
