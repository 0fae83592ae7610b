package com.ixdatia.android.apm.config;

/**
 * Settings of the APM monitors.
 */
public class Config {

    public static class MemoryConfig {
        /**
         * Heap use, in percent of the heap limit, above which the heap monitor fires.
         */
        public static float getHeapRatio() {
            return 80f;
        }

        /**
         * How many checks in a row must be over the ratio before the monitor fires.
         */
        public static int getMaxRetries() {
            return 3;
        }

        /**
         * Milliseconds between two heap checks.
         */
        public static int getTimeoutMillis() {
            return 5000;
        }
    }

    public static class Sizes {
        public static long getKilobyte() {
            return 1024L;
        }
    }
}
