/*
 * Callback a projection screen uses to report that back was pressed.
 */
package com.bokecc.projection.callback;

public interface ProjectionListener {

    public void onBackPressed();

}
