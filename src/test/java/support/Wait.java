package support;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/**
 * Waits for work on other threads, running what they post to the main looper meanwhile.
 */
public final class Wait {
    private Wait() {
    }

    public static void until(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Gives work that should not happen the time to happen.
     */
    public static void settle() {
        long until = System.currentTimeMillis() + 1500;
        until(() -> System.currentTimeMillis() > until);
    }
}
