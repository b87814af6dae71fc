// Stand-in for PlayN's Android backend (no registry serves it): the platform behind PlayN.
package playn.android;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import playn.core.Analytics;
import playn.core.Audio;
import playn.core.Game;
import playn.core.Json;
import playn.core.Key;
import playn.core.Keyboard;
import playn.core.Log;
import playn.core.Mouse;
import playn.core.Net;
import playn.core.Platform;
import playn.core.Pointer;
import playn.core.PointerImpl;
import playn.core.RegularExpression;
import playn.core.Storage;
import playn.core.Touch;
import playn.core.json.JsonImpl;
import playn.core.util.Callback;

/**
 * The platform of one GameActivity. run() calls the game's init, then its update with exactly
 * updateRate() milliseconds and its paint, every updateRate() milliseconds on the main looper.
 */
public class AndroidPlatform implements Platform {

  public static AndroidPlatform instance;

  public final GameActivity activity;
  private final AndroidGraphics graphics;
  private final AndroidAssets assets;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final Json json = new JsonImpl();
  private final AndroidPointer pointer = new AndroidPointer();
  private final Analytics analytics = new Analytics.AnalyticsImpl() {};
  private final Audio audio = new Audio() {};
  private final SharedPreferences preferences;
  private Keyboard.Listener keyListener;
  private Touch.Listener touchListener;
  private Runnable loop;

  AndroidPlatform(GameActivity activity) {
    this.activity = activity;
    graphics = new AndroidGraphics(activity);
    assets = new AndroidAssets(activity);
    preferences = activity.getSharedPreferences("playn", Context.MODE_PRIVATE);
  }

  @Override
  public void run(final Game game) {
    game.init();
    loop = new Runnable() {
      @Override
      public void run() {
        game.update(game.updateRate());
        // The paint alpha is always 0 here, where PlayN's loop passes how far time has moved
        // toward the next update.
        game.paint(0);
        handler.postDelayed(this, game.updateRate());
      }
    };
    resume();
  }

  void pause() {
    if (loop != null) {
      handler.removeCallbacks(loop);
    }
  }

  void resume() {
    pause();
    if (loop != null) {
      handler.post(loop);
    }
  }

  /** A touch on the game's view: down, move and up. */
  void touch(int action, float x, float y) {
    double time = time();
    // Only one finger is reported, always with id 0, while PlayN's Android backend reports every
    // pointer of a multi-touch event.
    Touch.Event[] touches = {new Touch.Event.Impl(time, x, y, 0)};
    Pointer.Event.Impl event = new Pointer.Event.Impl(time, x, y, true);
    if (action == MotionEvent.ACTION_DOWN) {
      pointer.onPointerStart(event, false);
      if (touchListener != null) touchListener.onTouchStart(touches);
    } else if (action == MotionEvent.ACTION_MOVE) {
      pointer.onPointerDrag(event, false);
      if (touchListener != null) touchListener.onTouchMove(touches);
    } else if (action == MotionEvent.ACTION_UP) {
      pointer.onPointerEnd(event, false);
      if (touchListener != null) touchListener.onTouchEnd(touches);
    }
  }

  void key(Key key, boolean down) {
    if (keyListener != null) {
      Keyboard.Event.Impl event = new Keyboard.Event.Impl(time(), key);
      if (down) {
        keyListener.onKeyDown(event);
      } else {
        keyListener.onKeyUp(event);
      }
    }
  }

  @Override
  public Platform.Type type() {
    return Platform.Type.ANDROID;
  }

  @Override
  public double time() {
    return SystemClock.uptimeMillis();
  }

  @Override
  public float random() {
    return (float) Math.random();
  }

  @Override
  public void openURL(String url) {
    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
  }

  @Override
  public Audio audio() {
    return audio;
  }

  @Override
  public AndroidGraphics graphics() {
    return graphics;
  }

  @Override
  public AndroidAssets assets() {
    return assets;
  }

  @Override
  public Json json() {
    return json;
  }

  @Override
  public Keyboard keyboard() {
    return keyboard;
  }

  @Override
  public Log log() {
    return log;
  }

  @Override
  public Net net() {
    return net;
  }

  @Override
  public Pointer pointer() {
    return pointer;
  }

  @Override
  public Mouse mouse() {
    return mouse;
  }

  @Override
  public Touch touch() {
    return touch;
  }

  @Override
  public Storage storage() {
    return storage;
  }

  @Override
  public Analytics analytics() {
    return analytics;
  }

  @Override
  public RegularExpression regularExpression() {
    return regularExpression;
  }

  static class AndroidPointer extends PointerImpl {
    @Override
    protected boolean onPointerStart(Pointer.Event.Impl event, boolean preventDefault) {
      return super.onPointerStart(event, preventDefault);
    }

    @Override
    protected boolean onPointerDrag(Pointer.Event.Impl event, boolean preventDefault) {
      return super.onPointerDrag(event, preventDefault);
    }

    @Override
    protected boolean onPointerEnd(Pointer.Event.Impl event, boolean preventDefault) {
      return super.onPointerEnd(event, preventDefault);
    }
  }

  private final Keyboard keyboard = new Keyboard() {
    @Override
    public void setListener(Keyboard.Listener listener) {
      keyListener = listener;
    }

    @Override
    public boolean hasHardwareKeyboard() {
      return false;
    }

    @Override
    public void getText(TextType textType, String label, String initialValue,
        Callback<String> callback) {
      // Fails at once, where PlayN's Android keyboard asks the user for text in a dialog.
      callback.onFailure(new UnsupportedOperationException("No text entry"));
    }
  };

  private final Touch touch = new Touch() {
    @Override
    public void setListener(Touch.Listener listener) {
      touchListener = listener;
    }
  };

  /** A phone has no mouse: its listener never hears anything. */
  private final Mouse mouse = new Mouse() {
    @Override
    public void setListener(Mouse.Listener listener) {
    }
  };

  private final RegularExpression regularExpression = new RegularExpression() {
    @Override
    public boolean matches(String regexp, String source) {
      return source.matches(regexp);
    }
  };

  private final Storage storage = new Storage() {
    @Override
    public void setItem(String key, String data) {
      preferences.edit().putString(key, data).apply();
    }

    @Override
    public void removeItem(String key) {
      preferences.edit().remove(key).apply();
    }

    @Override
    public String getItem(String key) {
      return preferences.getString(key, null);
    }

    @Override
    public Iterable<String> keys() {
      return new ArrayList<String>(preferences.getAll().keySet());
    }

    @Override
    public boolean isPersisted() {
      return true;
    }
  };

  private final Log log = new Log() {
    private static final String TAG = "playn";

    @Override public void error(String msg, Throwable e) { android.util.Log.e(TAG, msg, e); }
    @Override public void error(String msg) { android.util.Log.e(TAG, msg); }
    @Override public void info(String msg) { android.util.Log.i(TAG, msg); }
    @Override public void info(String msg, Throwable e) { android.util.Log.i(TAG, msg, e); }
    @Override public void debug(String msg) { android.util.Log.d(TAG, msg); }
    @Override public void debug(String msg, Throwable e) { android.util.Log.d(TAG, msg, e); }
    @Override public void warn(String msg) { android.util.Log.w(TAG, msg); }
    @Override public void warn(String msg, Throwable e) { android.util.Log.w(TAG, msg, e); }
  };

  /** Requests run off the main thread; the answer comes back on the game loop's thread. */
  private final Net net = new Net() {
    @Override
    public void get(String url, Callback<String> callback) {
      request(url, null, callback);
    }

    @Override
    public void post(String url, String data, Callback<String> callback) {
      request(url, data, callback);
    }
  };

  private void request(final String url, final String data, final Callback<String> callback) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        String result = null;
        Throwable failure = null;
        try {
          HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
          if (data != null) {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(data.getBytes("UTF-8"));
            out.close();
          }
          InputStream in = connection.getInputStream();
          result = new String(in.readAllBytes(), "UTF-8");
          in.close();
        } catch (Exception e) {
          failure = e;
        }
        final String answer = result;
        final Throwable error = failure;
        handler.post(new Runnable() {
          @Override
          public void run() {
            if (error == null) {
              callback.onSuccess(answer);
            } else {
              callback.onFailure(error);
            }
          }
        });
      }
    }).start();
  }
}
