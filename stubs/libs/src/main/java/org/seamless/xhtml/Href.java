// Stand-in for seamless-xhtml (named by a decompiler slip in ExpandableClickableSpan): a link target.
package org.seamless.xhtml;

import java.net.URI;

/** The target of a link. */
public class Href {
    private final URI uri;

    public Href(URI uri) { this.uri = uri; }

    public URI getURI() { return uri; }

    @Override public String toString() { return String.valueOf(uri); }
}
