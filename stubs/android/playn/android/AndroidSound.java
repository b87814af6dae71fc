// Stand-in for PlayN's Android backend (no registry serves it): the base of the game's sounds.
package playn.android;

import java.util.ArrayList;
import java.util.List;

import playn.core.AbstractSound;

/**
 * A sound that follows the activity's life: GameActivity hands its pause, resume and destroy to
 * every sound made.
 */
public abstract class AndroidSound extends AbstractSound {

  static final List<AndroidSound> sounds = new ArrayList<AndroidSound>();

  public AndroidSound() {
    sounds.add(this);
  }

  abstract void onPause();

  abstract void onResume();

  abstract void onDestroy();
}
