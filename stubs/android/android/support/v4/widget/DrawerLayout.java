/*
 * Stand-in for android.support.v4.widget.DrawerLayout (support-v4 r13 and later, which Maven
 * Central does not serve). Written from the app's calls: the first child is the content, a child
 * with layout_gravity start/left/end/right is a drawer, hidden until openDrawer shows it over the
 * content.
 */
package android.support.v4.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {

    private Drawable shadow;

    public DrawerLayout(Context context) {
        super(context);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (isDrawer(child)) {
            child.setVisibility(View.GONE);
        }
    }

    private boolean isDrawer(View child) {
        LayoutParams params = (LayoutParams) child.getLayoutParams();
        return params.gravity != LayoutParams.UNSPECIFIED_GRAVITY && (params.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) != 0;
    }

    /**
     * The shadow drawable is loaded but never drawn, and the gravity is ignored here. DrawerLayout
     * draws the shadow beside an open drawer.
     */
    public void setDrawerShadow(int resId, int gravity) {
        shadow = getContext().getResources().getDrawable(resId);
    }

    public void openDrawer(View drawer) {
        if (!isDrawer(drawer)) {
            throw new IllegalArgumentException("View " + drawer + " is not a sliding drawer");
        }
        drawer.setVisibility(View.VISIBLE);
        drawer.bringToFront();
        invalidate();
    }

    public boolean isDrawerOpen(View drawer) {
        return drawer.getVisibility() == View.VISIBLE;
    }

    public void closeDrawers() {
        for (int i = 0; i < getChildCount(); i++) {
            if (isDrawer(getChildAt(i))) {
                getChildAt(i).setVisibility(View.GONE);
            }
        }
        invalidate();
    }
}
