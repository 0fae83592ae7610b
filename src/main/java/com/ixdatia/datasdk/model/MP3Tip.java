/*
 * Plain pair of an mp3 id and its title.
 */
package com.ixdatia.datasdk.model;

public class MP3Tip {
    public String mp3id;
    public String title;
}
