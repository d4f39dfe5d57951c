/*
 * Declares an empty final class with no fields or methods.
 */
package androidx.activity;

public final class u_2 {
}
