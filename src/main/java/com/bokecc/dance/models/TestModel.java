package com.bokecc.dance.models;

/** One experiment shown on the test settings screen: its name and the value set for it. */
public class TestModel {
    public String testName;
    public String testValue;

    public String getTestName() {
        return testName;
    }

    public String getTestValue() {
        return testValue;
    }
}
