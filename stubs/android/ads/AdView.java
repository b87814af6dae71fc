// Stand-in for the ad network's banner, which is not rebuilt: a solid box with the word AD.
package ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

  public AdView(Context context) {
    super(context);
    setText("AD");
    setTextColor(Color.WHITE);
    setBackgroundColor(Color.DKGRAY);
    setGravity(Gravity.CENTER);
  }
}
