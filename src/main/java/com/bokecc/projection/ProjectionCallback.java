package com.bokecc.projection;

import com.bokecc.projection.callback.ProjectionListener;

/**
 * What the casting device picker asks of the screen that shows it: hide or remove the picker,
 * let it take over the back key, turn the screen and switch touch interception.
 */
public interface ProjectionCallback {
    void updateIntercepterState(boolean isInterception);

    void setBackListener(ProjectionListener listener);

    void changeOritation();

    void hideProjectionSearchFragment();

    void removeProjectionSearchFragment();
}
