/*
 * Empty marker interface; it declares no methods for implementers.
 */
package com.bokecc.dance.ads.feed;

public interface AdMarker {
}
