/*
 * Declares one method that returns a Class chosen by the implementer.
 */
package app.reflect;

public interface ReflectionProvider {
    Class getKotlinClass();
}
