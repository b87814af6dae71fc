// Stand-in for PlayN's Android backend (no registry serves it): a canvas that keeps only its text.
package playn.android;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import playn.core.Canvas;
import playn.core.CanvasImage;
import playn.core.TextLayout;

/**
 * A canvas image whose canvas keeps the text drawn into it, so that the screen can be read back;
 * every other drawing call does nothing.
 */
public class AndroidCanvasImage extends AndroidImage implements CanvasImage {

  /** The text drawn since the canvas was last cleared, in drawing order. */
  public final List<String> texts = new ArrayList<String>();

  private final Canvas canvas = (Canvas) Proxy.newProxyInstance(Canvas.class.getClassLoader(),
      new Class<?>[] {Canvas.class}, new InvocationHandler() {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
          String name = method.getName();
          if (method.getDeclaringClass() == Object.class) {
            return method.invoke(AndroidCanvasImage.this, args);
          } else if (name.equals("width")) {
            return width;
          } else if (name.equals("height")) {
            return height;
          } else if (name.equals("clear")) {
            texts.clear();
          } else if (name.equals("drawText")) {
            // A TextLayout is kept as its toString text, unlike PlayN's Android canvas, which
            // draws the laid-out text into the image's pixels.
            texts.add(args[0] instanceof TextLayout ? args[0].toString() : (String) args[0]);
          }
          return proxy;
        }
      });

  AndroidCanvasImage(int width, int height) {
    super(width, height);
  }

  @Override
  public Canvas canvas() {
    return canvas;
  }
}
