// Stand-in for KOOM (com.kwai.koom:java-oom, not served): the heap analysis callbacks.
package com.kwai.koom.javaoom.analysis;

public interface HeapAnalysisListener {
    void onHeapAnalysisTrigger();

    void onHeapAnalyzed();

    void onHeapAnalyzeFailed();
}
