package com.ixdatia.recorder.entry;

/**
 * An image frame that also carries its rotation and GL texture id
 */
public class TDImage extends TDAVFrame{
    /** Rotate degree */
    public int rotate = 0;
    /** GL texture id*/
    public int textureId = -1;

    public TDImage(){
        this(0);
    }

    public TDImage(int dataSize){
        super(dataSize);
    }

    /**
     * Restores rotate and textureId to the values the fields start with.
     */
    @Override
    public void release(){
        super.release();
        rotate = 0;
        textureId = -1;
    }
}
