// Stand-in for PlayN's Android backend (no registry serves it): an image with no texture.
package playn.android;

import java.io.IOException;
import java.io.InputStream;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import playn.core.Image;
import playn.core.Pattern;
import playn.core.ResourceCallback;
import playn.core.gl.GLContext;
import playn.core.gl.ImageGL;
import playn.core.gl.ImageRegionGL;

/**
 * An image decoded from the APK's assets when it is asked for, so that its callbacks run at once
 * with its real size. Nothing is drawn: it never makes a texture.
 */
public class AndroidImage extends ImageGL {

  /** The asset path, or null for an image made in code. */
  public final String path;
  protected final int width, height;
  private final IOException error;

  AndroidImage(AssetManager assets, String path) {
    this.path = path;
    Bitmap bitmap = null;
    IOException failure = null;
    try {
      InputStream in = assets.open(path);
      try {
        bitmap = BitmapFactory.decodeStream(in);
      } finally {
        in.close();
      }
      if (bitmap == null) {
        failure = new IOException("Not an image: " + path);
      }
    } catch (IOException e) {
      failure = e;
    }
    error = failure;
    width = bitmap == null ? 0 : bitmap.getWidth();
    height = bitmap == null ? 0 : bitmap.getHeight();
  }

  AndroidImage(int width, int height) {
    this.path = null;
    this.width = width;
    this.height = height;
    this.error = null;
  }

  @Override
  public int width() {
    return width;
  }

  @Override
  public int height() {
    return height;
  }

  @Override
  public boolean isReady() {
    return error == null;
  }

  @Override
  public void addCallback(ResourceCallback<? super Image> callback) {
    if (error == null) {
      callback.done(this);
    } else {
      callback.error(error);
    }
  }

  @Override
  public Region subImage(float x, float y, float width, float height) {
    // The region uploads no texture and cannot become a pattern.
    return new ImageRegionGL(this, x, y, width, height) {
      @Override
      protected void updateTexture(GLContext ctx, Object tex) {
      }

      @Override
      public Pattern toPattern() {
        throw new UnsupportedOperationException("Nothing is drawn");
      }
    };
  }

  @Override
  public Pattern toPattern() {
    // Always throws, unlike PlayN's Android image, which gives a pattern to fill with.
    throw new UnsupportedOperationException("Nothing is drawn");
  }

  @Override
  protected void updateTexture(GLContext ctx, Object tex) {
  }
}
