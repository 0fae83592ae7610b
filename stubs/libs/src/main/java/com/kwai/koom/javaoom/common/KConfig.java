// Stand-in for KOOM (com.kwai.koom:java-oom, not served): configuration (the root directory).
package com.kwai.koom.javaoom.common;

public class KConfig {
    private final String rootDir;

    KConfig(String rootDir) {
        this.rootDir = rootDir;
    }

    public String getRootDir() {
        return rootDir;
    }

    public static class KConfigBuilder {
        private String rootDir;

        public KConfigBuilder rootDir(String rootDir) {
            this.rootDir = rootDir;
            return this;
        }

        public KConfig build() {
            return new KConfig(rootDir);
        }
    }
}
