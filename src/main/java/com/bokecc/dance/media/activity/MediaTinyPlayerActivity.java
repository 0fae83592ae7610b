/*
 * An activity subclass of BaseActivity2 that declares no members of its own.
 */
package com.bokecc.dance.media.activity;

import com.bokecc.dance.app.BaseActivity2;

public class MediaTinyPlayerActivity extends BaseActivity2 {
}
