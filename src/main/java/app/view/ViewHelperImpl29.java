/*
 * Replaces the four single-edge setters with one setLeftTopRightBottom call.
 */
package app.view;

import android.view.View;

public final class ViewHelperImpl29 extends ViewHelperImpl {
    @Override
    public final void setLeftTopRightBottom(View view, int left, int top, int right, int bottom) {
        view.setLeftTopRightBottom(left, top, right, bottom);
    }
}
