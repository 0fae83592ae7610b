// Stand-in for KOOM (com.kwai.koom:java-oom, not served): KOOM dumps from a forked process; this
// stand-in dumps in place through android.os.Debug.
package com.kwai.koom.javaoom.dump;

import android.os.Debug;

import java.io.IOException;

public class ForkJvmHeapDumper implements HeapDumper {
    @Override
    public boolean dump(String path) {
        try {
            Debug.dumpHprofData(path);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
