/*
 * Abstract source of a java.util.Random, which subclasses must supply.
 */
package hotspot.random;

import java.util.Random;

public abstract class RandomBase {
    public abstract Random getRandom();
}
