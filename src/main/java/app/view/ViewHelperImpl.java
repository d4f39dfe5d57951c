/*
 * Sets a view's edges and transition alpha through View's public setters.
 */
package app.view;

import android.view.View;

public class ViewHelperImpl {
    /**
     * Edges are set one at a time, left, top, right, then bottom; width and height follow from
     * them.
     */
    public void setLeftTopRightBottom(View view, int left, int top, int right, int bottom) {
        view.setLeft(left);
        view.setTop(top);
        view.setRight(right);
        view.setBottom(bottom);
    }

    /**
     * Transition alpha is separate from the view's normal alpha.
     */
    public void setTransitionAlpha(View view, float alpha) {
        view.setTransitionAlpha(alpha);
    }
}
