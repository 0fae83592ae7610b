/*
 * Records the latest angle delivered by OrientationEventListener and then notifies an optional
 * listener, which reads the angle back through getOrientation. The stored value stays 0 until the
 * first callback arrives.
 */
package com.ixdatia.recorder.utils;

import android.content.Context;
import android.view.OrientationEventListener;

public class OrientationDetector extends OrientationEventListener
{
    public interface OrientationChangedListener
    {
        void onOrientationChanged();
    }
    int Orientation;
    private OrientationChangedListener listener;

    public OrientationDetector(Context context)
    {
        super(context);
    }

    @Override
    public void onOrientationChanged(int orientation)
    {
        // Stored before notifying, so the listener sees the new value.
        this.Orientation = orientation;
        if (listener != null)
            listener.onOrientationChanged();
    }

    public int getOrientation()
    {
        return this.Orientation;
    }

    public void setOrientationChangedListener(OrientationChangedListener listener)
    {
        this.listener = listener;
    }
}
