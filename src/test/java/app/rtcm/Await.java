package app.rtcm;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

/** Waits for what the RTK links do on their own threads. */
public final class Await {
    private Await() {
    }

    /**
     * Polls every 50 ms and fails the test after 15 s. A condition already met returns at once.
     */
    public static void until(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting: " + what, System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }
}
