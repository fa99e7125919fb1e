// Stand-in for the ad network's SDK, an outside service that can't be had here: a plain
// placeholder banner that shows where the ad goes.
package adnetwork;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Shows a centered label with the placement name, at least 50 dp tall.
 */
public class BannerAd extends TextView
{
    public BannerAd(Context context, String placement)
    {
        super(context);
        setText("Ad (" + placement + ")");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.rgb(255, 224, 130));
        setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
    }
}
