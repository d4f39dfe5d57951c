/*
 * String-joining helpers. appendPair and appendTriple return a StringBuilder the caller can keep
 * appending to, while concat returns a finished String.
 */
package text;

public abstract class Strings {
    public static StringBuilder appendPair(String first, String second) {
        return new StringBuilder(first).append(second);
    }

    public static StringBuilder appendTriple(String first, String second, String third) {
        return appendPair(first, second).append(third);
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    /** The file name with that extension, added unless the name already ends with it. */
    public static String withExtension(String name, String extension) {
        // The check is case-sensitive, so with extension .pdf a name ending in .PDF still gets
        // .pdf appended.
        return name.endsWith(extension) ? name : name + extension;
    }
}
