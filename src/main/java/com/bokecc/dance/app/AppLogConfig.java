package com.bokecc.dance.app;

/**
 * The configuration BaseActivity hands to LogManager when the log module was not set up yet;
 * its presence marks the module as initialised.
 */
public class AppLogConfig {
}
