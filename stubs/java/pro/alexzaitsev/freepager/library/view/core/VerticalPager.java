// Stand-in for FreePager (pro.alexzaitsev:freepager, not served): only the members the app calls.
package pro.alexzaitsev.freepager.library.view.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A vertical scroll view whose pages are its own height: a drag settles on the nearest page and
 * scrollDown moves to the next one.
 */
public class VerticalPager extends ScrollView {

    public VerticalPager(Context context) {
        super(context);
    }

    public VerticalPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void scrollDown() {
        int page = getHeight();
        if (page <= 0)
            return;
        smoothScrollTo(0, (getScrollY() / page + 1) * page);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            int page = getHeight();
            if (page > 0)
                smoothScrollTo(0, Math.round((float) getScrollY() / page) * page);
        }
        return handled;
    }
}
