/*
 * Keeps one MP3 item model and one sticker model in static fields shared across the whole process.
 */
package com.bokecc.tinyvideo.utils;

import com.ixdatia.datasdk.model.TinyMp3ItemModel;
import com.ixdatia.datasdk.model.TinyVideoStickerModel;

public class ModelHolder {
    public static TinyMp3ItemModel mp3Item;
    public static TinyVideoStickerModel stickerModel;
}
