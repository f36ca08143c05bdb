/*
 * Stand-in for Carbon's carbon.widget.CardView, a card layout usable as a layout root: a FrameLayout
 * on a white rounded card (unless the layout gives a background) with a little elevation.
 */
package carbon.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CardView extends FrameLayout {

    public CardView(Context context) {
        this(context, null);
    }

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        if (getBackground() == null) {
            GradientDrawable card = new GradientDrawable();
            card.setColor(0xFFFFFFFF);
            card.setCornerRadius(4 * density);
            setBackground(card);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            setElevation(2 * density);
        }
    }
}
