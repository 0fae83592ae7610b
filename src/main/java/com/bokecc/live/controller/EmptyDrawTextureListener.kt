/*
 * Draw-texture listener whose before and after hooks ignore the texture id and size.
 */
package com.bokecc.live.controller

import com.ixdatia.recorder.api.TDIDrawTextureListener

class EmptyDrawTextureListener : TDIDrawTextureListener {
    override fun onDrawTexturePre(textureId: Int) {
    }

    override fun onDrawTextureAfter(textureId: Int, width: Int, height: Int) {
    }
}
