// Stand-in for PlayN's Android backend (no registry serves it): graphics with no renderer.
package playn.android;

import java.io.IOException;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.DisplayMetrics;

import playn.core.AbstractFont;
import playn.core.CanvasImage;
import playn.core.Font;
import playn.core.Gradient;
import playn.core.GroupLayer;
import playn.core.Image;
import playn.core.Path;
import playn.core.Pattern;
import playn.core.TextFormat;
import playn.core.TextLayout;
import playn.core.gl.GL20;
import playn.core.gl.GLContext;
import playn.core.gl.GLShader;
import playn.core.gl.GraphicsGL;
import playn.core.gl.GroupLayerGL;

/**
 * PlayN's layer tree on a GL context that draws nothing: layers keep their state, the game's
 * size follows the display, and text is laid out from its font size.
 */
public class AndroidGraphics extends GraphicsGL {

  /** The renderer's stand-in: nothing is ever painted. */
  private final GLContext ctx = new GLContext() {
    @Override public Object createFramebuffer(Object tex) { return null; }
    @Override public void deleteFramebuffer(Object fbuf) {}
    @Override public void bindFramebuffer(Object fbuf, int width, int height) {}
    @Override public void bindFramebuffer() {}
    @Override public Object createTexture(boolean repeatX, boolean repeatY) { return null; }
    @Override public Object createTexture(int w, int h, boolean repeatX, boolean repeatY) {
      return null;
    }
    @Override public void destroyTexture(Object tex) {}
    @Override public void startClipped(int x, int y, int width, int height) {}
    @Override public void endClipped() {}
    @Override public void clear(float r, float g, float b, float a) {}
    @Override public void checkGLError(String op) {}
    @Override protected GLShader.Texture quadTexShader() { return null; }
    @Override protected GLShader.Texture trisTexShader() { return null; }
    @Override protected GLShader.Color quadColorShader() { return null; }
    @Override protected GLShader.Color trisColorShader() { return null; }
  };

  private final GroupLayerGL rootLayer = new GroupLayerGL(ctx);
  private final AssetManager assets;
  private final DisplayMetrics display;
  private int width, height;

  AndroidGraphics(GameActivity activity) {
    assets = activity.getAssets();
    display = activity.getResources().getDisplayMetrics();
    width = screenWidth();
    height = screenHeight();
  }

  @Override
  protected GLContext ctx() {
    return ctx;
  }

  @Override
  public GroupLayer rootLayer() {
    return rootLayer;
  }

  @Override
  public CanvasImage createImage(int width, int height) {
    return new AndroidCanvasImage(width, height);
  }

  @Override
  public Gradient createLinearGradient(float x0, float y0, float x1, float y1, int[] colors,
      float[] positions) {
    // Always throws, unlike PlayN's Android graphics, which returns a gradient for canvas fills.
    throw new UnsupportedOperationException("Nothing is drawn");
  }

  @Override
  public Gradient createRadialGradient(float x, float y, float r, int[] colors,
      float[] positions) {
    // Always throws, unlike PlayN's Android graphics, which returns a radial gradient.
    throw new UnsupportedOperationException("Nothing is drawn");
  }

  @Override
  public Path createPath() {
    // Always throws, unlike PlayN's Android graphics, which returns a path for canvas drawing.
    throw new UnsupportedOperationException("Nothing is drawn");
  }

  @Override
  public Pattern createPattern(Image img) {
    throw new UnsupportedOperationException("Nothing is drawn");
  }

  /** Uses assets/fonts/NAME.ttf when it ships, else the system font of that name. */
  @Override
  public Font createFont(String name, Font.Style style, float size) {
    Typeface base;
    try {
      assets.open("fonts/" + name + ".ttf").close();
      base = Typeface.createFromAsset(assets, "fonts/" + name + ".ttf");
    } catch (IOException e) {
      base = Typeface.create(name, Typeface.NORMAL);
    }
    return new AndroidFont(name, style, size, Typeface.create(base, style.ordinal()));
  }

  @Override
  public TextLayout layoutText(String text, TextFormat format) {
    return new Layout(text, format);
  }

  @Override
  public int screenWidth() {
    return display.widthPixels;
  }

  @Override
  public int screenHeight() {
    return display.heightPixels;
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
  public void setSize(int width, int height) {
    this.width = width;
    this.height = height;
  }

  @Override
  public GL20 gl20() {
    // Always throws, unlike PlayN's Android graphics, which hands out its OpenGL ES bindings.
    throw new UnsupportedOperationException("No renderer");
  }

  /** A font with the typeface that a renderer would draw it in. */
  public static class AndroidFont extends AbstractFont {
    public final Typeface typeface;

    AndroidFont(String name, Font.Style style, float size, Typeface typeface) {
      super(name, style, size);
      this.typeface = typeface;
    }
  }

  /**
   * Text in lines of characters 0.6 of the font size wide and 1.2 of it high, broken at spaces
   * to keep to the wrap width; a word longer than a line is broken inside.
   */
  static class Layout implements TextLayout {
    private final String text;
    private final TextFormat format;
    private final int lines;
    private final float width, height;

    Layout(String text, TextFormat format) {
      this.text = text;
      this.format = format;
      // Widths are estimated from a fixed advance per character and not measured with the typeface
      // as PlayN's Android layout does; a format with no font counts as size 12.
      float size = format.font == null ? 12 : format.font.size();
      int perLine = format.shouldWrap() ? Math.max(1, (int) (format.wrapWidth / (size * 0.6f)))
          : Integer.MAX_VALUE;
      int count = 0, widest = 0;
      for (String paragraph : text.split("\n", -1)) {
        int used = 0;
        count++;
        for (String word : paragraph.split(" ", -1)) {
          int need = used == 0 ? word.length() : used + 1 + word.length();
          if (need > perLine && used > 0) {
            count++;
            widest = Math.max(widest, used);
            need = word.length();
          }
          while (need > perLine) {
            count++;
            widest = perLine;
            need -= perLine;
          }
          used = need;
        }
        widest = Math.max(widest, used);
      }
      lines = count;
      width = format.effect.adjustWidth(widest * size * 0.6f);
      height = format.effect.adjustHeight(lines * size * 1.2f);
    }

    @Override public float width() { return width; }
    @Override public float height() { return height; }
    @Override public int lineCount() { return lines; }
    @Override public TextFormat format() { return format; }
    @Override public String toString() { return text; }
  }
}
