/*
 * Runs the game inside Android and serves the game's calls back to the phone. main adds a banner
 * of 320x50 density-independent pixels at the top centre of the game's view, hides it, then starts
 * the game with this activity as its launcher. showAds and hideAds only toggle that banner,
 * closeLauncher finishes the activity, and showLitePopup offers this app's store page. Each
 * callback posts its work through runOnUiThread, so views and dialogs change on the UI thread
 * whichever thread the caller is on.
 */
package co.priratia.toddlers.balloons;

import ads.AdView;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import it.elsarex.baloons.core.BaloonsAndroid;
import it.elsarex.baloons.core.LauncherInterface;

import playn.android.GameActivity;
import playn.core.PlayN;

/**
 * The launcher: starts the game and serves its calls for ads, the lite popup and closing.
 */
public class BalloonsActivity extends GameActivity implements LauncherInterface {

  private View adView;

  @Override
  public void main() {
    adView = new AdView(this);
    // density turns dp into pixels: at density 1.5 the banner becomes 480x75 pixels.
    float density = getResources().getDisplayMetrics().density;
    viewLayout().addView(adView, new FrameLayout.LayoutParams((int) (320 * density),
        (int) (50 * density), Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    adView.setVisibility(View.GONE);
    PlayN.run(new BaloonsAndroid(this));
  }

  @Override
  public void closeLauncher() {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        finish();
      }
    });
  }

  @Override
  public void showLitePopup(boolean p) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        new AlertDialog.Builder(BalloonsActivity.this)
            .setTitle(R.string.app_name)
            .setMessage("This is the lite version. Get the full version from the store!")
            .setPositiveButton("Get it", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + getPackageName())));
              }
            })
            .setNegativeButton("Close", null)
            .show();
      }
    });
  }

  @Override
  public void showAds() {
    setAdVisibility(View.VISIBLE);
  }

  @Override
  public void hideAds() {
    setAdVisibility(View.GONE);
  }

  private void setAdVisibility(final int visibility) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        adView.setVisibility(visibility);
      }
    });
  }
}
