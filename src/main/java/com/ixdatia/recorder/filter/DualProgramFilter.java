/*
 * Chains two BaseFilter passes, each built from its own vertex and fragment shader pair, into a
 * FilterGroup, with the first pair added first.
 */
package com.ixdatia.recorder.filter;

public class DualProgramFilter extends FilterGroup {

    public DualProgramFilter(String vertexShader1, String fragmentShader1, String vertexShader2, String fragmentShader2) {
        super(null);
        addFilter(new BaseFilter(vertexShader1, fragmentShader1));
        addFilter(new BaseFilter(vertexShader2, fragmentShader2));
    }
}
