// Stand-in for KOOM (com.kwai.koom:java-oom, not served): writes an hprof file.
package com.kwai.koom.javaoom.dump;

public interface HeapDumper {
    boolean dump(String path);
}
