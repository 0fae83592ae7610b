package com.bokecc.dance.app;

/**
 * The app's settings for LogManager. LogManager reads none of them; it only needs a config to have
 * been given (checkInit), so BaseActivity hands it this one when none was.
 */
public class AppLogConfig {
}
