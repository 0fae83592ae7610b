// Stand-in for KOOM (com.kwai.koom:java-oom, not served): the hprof file and its report file.
package com.kwai.koom.javaoom.common;

public class KHeapFile {
    public Hprof hprof;
    public Report report;

    public static class Hprof {
        public String path;

        public Hprof(String path) {
            this.path = path;
        }
    }

    public static class Report {
        public String path;

        public Report(String path) {
            this.path = path;
        }
    }
}
