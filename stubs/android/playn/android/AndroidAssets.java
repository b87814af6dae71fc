// Stand-in for PlayN's Android backend (no registry serves it): assets read from the APK.
package playn.android;

import java.io.IOException;
import java.io.InputStream;

import android.content.res.AssetManager;

import playn.core.AbstractCachingAssets;
import playn.core.Image;
import playn.core.ResourceCallback;
import playn.core.Sound;

/**
 * Images, sounds and text from the APK's assets folder. A sound path names a .wav file without
 * its extension.
 */
public class AndroidAssets extends AbstractCachingAssets {

  private final AssetManager assets;

  AndroidAssets(GameActivity activity) {
    assets = activity.getAssets();
  }

  @Override
  protected Image loadImage(String path) {
    return new AndroidImage(assets, path);
  }

  @Override
  protected Sound loadSound(String path) {
    try {
      return new AndroidSoundPool(assets.open(path + ".wav"), ".wav", path);
    } catch (IOException e) {
      throw new RuntimeException("No sound at " + path, e);
    }
  }

  @Override
  protected void doGetText(String path, ResourceCallback<String> callback) {
    String text;
    try {
      InputStream in = assets.open(path);
      try {
        text = new String(in.readAllBytes(), "UTF-8");
      } finally {
        in.close();
      }
    } catch (IOException e) {
      callback.error(e);
      return;
    }
    callback.done(text);
  }
}
