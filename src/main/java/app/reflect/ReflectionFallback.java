/*
 * Acts as the Kotlin class provider when Kotlin reflection is absent and always reports u_2. Any
 * two instances compare equal, because the remaining check compares u_2.class with itself, and
 * hashCode agrees with that.
 */
package app.reflect;

import androidx.activity.u_2;

public final class ReflectionFallback implements ReflectionProvider {
    @Override
    public final Class getKotlinClass() {
        return u_2.class;
    }

    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof ReflectionFallback)) {
            return false;
        }
        return u_2.class.equals(u_2.class);
    }

    @Override
    public final int hashCode() {
        return u_2.class.hashCode();
    }

    @Override
    public final String toString() {
        return u_2.class.toString() + " (Kotlin reflection is not available)";
    }
}
