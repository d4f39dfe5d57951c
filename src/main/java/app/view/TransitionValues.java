/*
 * Holds property values captured for one view in a name-keyed map, along with a target list.
 * Equality and hashing use view identity and the values map only, so two entries with different
 * targets still compare equal.
 */
package app.view;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import text.Strings;

public final class TransitionValues {
    public final HashMap values = new HashMap();
    public final View view;
    public final ArrayList targets = new ArrayList();

    public TransitionValues(View view) {
        this.view = view;
    }

    public final boolean equals(Object obj) {
        if (obj instanceof TransitionValues) {
            TransitionValues transitionValues = (TransitionValues) obj;
            if (this.view == transitionValues.view && this.values.equals(transitionValues.values)) {
                return true;
            }
        }
        return false;
    }

    public final int hashCode() {
        // The view hash is scaled by 31 and added to the map hash; both are inputs to equals, so
        // equal objects hash alike.
        return this.values.hashCode() + (this.view.hashCode() * 31);
    }

    public final String toString() {
        // The text is a header with the hex hash code, then the view, then one indented line for
        // each key and value.
        StringBuilder builder = Strings.appendPair("TransitionValues@" + Integer.toHexString(hashCode()) + ":\n", "    view = ");
        builder.append(this.view);
        builder.append("\n");
        String text = Strings.concat(builder.toString(), "    values:");
        for (String str : (Set<String>) this.values.keySet()) {
            text = text + "    " + str + ": " + ((Object) this.values.get(str)) + "\n";
        }
        return text;
    }
}
