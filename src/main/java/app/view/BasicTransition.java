/*
 * A SceneTransition subclass that adds no fields or behaviour of its own.
 */
package app.view;

public final class BasicTransition extends SceneTransition {
}
