/*
 * Application base class that only inherits multidex support and adds nothing.
 */
package com.bokecc.dance.app;

import androidx.multidex.MultiDexApplication;

public class BaseGlobalApplication extends MultiDexApplication {

}
