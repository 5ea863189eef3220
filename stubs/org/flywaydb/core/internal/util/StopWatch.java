// Stand-in for the host engine.
package org.flywaydb.core.internal.util;

import lombok.Getter;

public class StopWatch {
    private long start;
    @Getter
    private long totalTimeMillis;

    public void start() {
        start = System.nanoTime();
    }

    public void stop() {
        totalTimeMillis = (System.nanoTime() - start) / 1_000_000;
    }
}
