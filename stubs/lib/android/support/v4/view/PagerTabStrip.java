// Stand-in for support-v4 PagerTabStrip (newer than r7): the r7 PagerTitleStrip.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;

public class PagerTabStrip extends PagerTitleStrip {

    public PagerTabStrip(Context context) {
        super(context);
    }

    public PagerTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
