// Stand-in for KOOM (com.kwai.koom:java-oom, not served): the heap analysis service. This
// stand-in has no hprof analyser, so every analysis is reported as failed.
package com.kwai.koom.javaoom.analysis;

import android.app.Application;

import com.kwai.koom.javaoom.common.KHeapFile;

public class HeapAnalyzeService {
    public static void runAnalysis(Application application, KHeapFile heapFile, HeapAnalysisListener listener) {
        listener.onHeapAnalysisTrigger();
        listener.onHeapAnalyzeFailed();
    }
}
