/*
 * Stand-in for the ad network's banner: a solid bar with the word "Ad" for an ad unit. It requests
 * nothing.
 */
package adnetwork;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BannerView extends TextView {
  private final String adUnitId;

  public BannerView(Context context, String adUnitId) {
    super(context);
    this.adUnitId = adUnitId;
    setText("Ad");
    setTextColor(Color.WHITE);
    setBackgroundColor(Color.DKGRAY);
    setGravity(Gravity.CENTER);
    setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
      (int)(50 * context.getResources().getDisplayMetrics().density)));
  }

  public String getAdUnitId() {
    return adUnitId;
  }
}
