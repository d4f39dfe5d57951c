/*
 * Stores a property's value type, name and kind in final fields.
 */
package app.view;

/**
 * A named view property of the given value type.
 */
public final class ViewProperty {
    public final Class type;
    public final String name;
    public final int kind;

    /**
     * kind is stored as given and is not checked against type.
     */
    public ViewProperty(Class type, String name, int kind) {
        this.type = type;
        this.name = name;
        this.kind = kind;
    }
}
