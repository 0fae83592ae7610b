package com.ixdatia.android.apm.monitor;

import com.ixdatia.android.apm.heap.HeapSample;

/**
 * Fires when the Java heap in use stays above the sample's ratio (percent of the heap limit) for
 * maxCount checks in a row; checks run every limit milliseconds. The result is the last HeapInfo.
 */
public class HeapMonitor extends Monitor {

    public static class HeapInfo {
        private final long max;
        private final long used;

        public HeapInfo(long max, long used) {
            this.max = max;
            this.used = used;
        }

        public long getMax() {
            return max;
        }

        public long getUsed() {
            return used;
        }

        @Override
        public String toString() {
            return "HeapInfo{max=" + max + ", used=" + used + '}';
        }
    }

    private final HeapSample sample;
    private int overCount;
    private HeapInfo lastInfo;

    public HeapMonitor(HeapSample sample) {
        this.sample = sample;
    }

    public HeapSample getSample() {
        return sample;
    }

    @Override
    public MonitorType getType() {
        return MonitorType.MM_HEAP;
    }

    @Override
    public Object getResult() {
        return lastInfo;
    }

    @Override
    public String getTag() {
        return "HeapMonitor";
    }

    @Override
    public int getIntervalMs() {
        return sample.getLimit();
    }

    @Override
    public void onStart() {
        overCount = 0;
    }

    @Override
    public boolean doCheck() {
        if (!sample.isEnabled()) {
            return false;
        }
        Runtime runtime = Runtime.getRuntime();
        long max = runtime.maxMemory();
        long used = runtime.totalMemory() - runtime.freeMemory();
        lastInfo = new HeapInfo(max, used);
        if (used * 100f / max > sample.getRatio()) {
            overCount++;
        } else {
            overCount = 0;
        }
        if (overCount >= sample.getMaxCount()) {
            overCount = 0;
            return true;
        }
        return false;
    }
}
