package app.random;

import hotspot.random.RandomBase;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

/**
 * A thread-local random provider that uses {@link ThreadLocalRandom#current()}.
 */
public final class ThreadLocalRandomProvider extends RandomBase {
   @Override
   public final Random getRandom() {
      // This looks up the calling thread's instance on each call, so the result should not be
      // shared across threads.
      return ThreadLocalRandom.current();
   }
}
