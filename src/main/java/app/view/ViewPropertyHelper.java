/*
 * Chooses a ViewHelperImpl once, when the class loads, and sends view bounds and transition-alpha
 * setters through it. A translationAlpha property is also built here for use by other code.
 */
package app.view;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;

public abstract class ViewPropertyHelper {

    public static ViewHelperImpl impl;
    public static final ViewProperty TRANSLATION_ALPHA;

    static {
        // API 29 and above get ViewHelperImpl29; older versions use the base ViewHelperImpl.
        if (Build.VERSION.SDK_INT >= 29) {
            impl = new ViewHelperImpl29();
        } else {
            impl = new ViewHelperImpl();
        }
        TRANSLATION_ALPHA = new ViewProperty(Float.class, "translationAlpha", 5);
        new ViewProperty(Rect.class, "clipBounds", 6);
    }

    public static void setLeftTopRightBottom(View view, int left, int top, int right, int bottom) {
        impl.setLeftTopRightBottom(view, left, top, right, bottom);
    }

    public static void setTransitionAlpha(View view, int alpha) {
        impl.setTransitionAlpha(view, alpha);
    }
}
