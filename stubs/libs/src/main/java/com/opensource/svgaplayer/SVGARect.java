// Stand-in for SVGAPlayer, which no registry serves: the view and callbacks work, but the SVGA file format is not
// decoded here, so parsing ends in onError and no animation is shown.
package com.opensource.svgaplayer;

/** A size or box of an animation. */
public class SVGARect {
    private final double x;
    private final double y;
    private final double width;
    private final double height;

    public SVGARect(double x, double y, double width, double height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getWidth() { return width; }
    public double getHeight() { return height; }
}
