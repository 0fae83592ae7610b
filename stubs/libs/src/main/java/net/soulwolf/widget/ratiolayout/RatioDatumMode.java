// Stand-in for RatioLayout (soulwolf), which no registry serves: layouts that keep a width:height ratio.
package net.soulwolf.widget.ratiolayout;

/** Which side is given and which follows from the ratio. */
public enum RatioDatumMode {
    DATUM_AUTO, DATUM_WIDTH, DATUM_HEIGHT
}
