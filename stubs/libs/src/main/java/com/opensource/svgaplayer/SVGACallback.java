// Stand-in for SVGAPlayer, which no registry serves: the view and callbacks work, but the SVGA file format is not
// decoded here, so parsing ends in onError and no animation is shown.
package com.opensource.svgaplayer;

public interface SVGACallback {
    void onFinished();
    void onStep(int frame, double percentage);
    void onRepeat();
}
