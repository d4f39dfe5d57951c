/*
 * Declares ViewTransition with one static method, a, whose body is empty, so calls to it do
 * nothing.
 */
package androidx.constraintlayout.motion.widget;

import android.view.View;

public class ViewTransition {
    public static void a(ViewTransition viewTransition, View[] views) {
    }
}
