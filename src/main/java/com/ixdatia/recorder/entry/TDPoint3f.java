/*
 * A mutable 3D point or vector of floats with arithmetic in two forms. add, sub, multi and
 * division change this point and return it so calls can be chained, while the *Other methods build
 * a new point and leave this one unchanged. Each point can also hold an optional list of indices
 * of nearby points.
 */
package com.ixdatia.recorder.entry;

import java.util.ArrayList;

public class TDPoint3f {
    public float x;
    public float y;
    public float z;

    // 保存附近最近点的id
    private ArrayList<Integer> mNearPointIndices;

    public TDPoint3f(){
        this(0f,0f,0f);
    }

    public TDPoint3f(final float x, final float y, final float z){
        this.x = x;
        this.y = y;
        this.z = z;
        mNearPointIndices = null;
    }

    public void update(final float x, final float y, final float z){
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Changes this point in place; for example (1,2,3).add((1,1,1)).multi(2) leaves this point at
     * (4,6,8).
     */
    public TDPoint3f add(final TDPoint3f pt){
        x += pt.x;
        y += pt.y;
        z += pt.z;
        return this;
    }

    public TDPoint3f sub(final TDPoint3f pt){
        x -= pt.x;
        y -= pt.y;
        z -= pt.z;
        return this;
    }

    public TDPoint3f multi(final float f){
        x *= f;
        y *= f;
        z *= f;
        return this;
    }

    /**
     * Float division by zero throws nothing: components become Infinity or NaN.
     */
    public TDPoint3f division(final float f){
        x /= f;
        y /= f;
        z /= f;
        return this;
    }

    /**
     * The returned point is new, so it starts with no near-point indices even if this point has
     * some.
     */
    public TDPoint3f addOther(final TDPoint3f pt){
        return new TDPoint3f(x + pt.x, y + pt.y, z + pt.z);
    }

    public TDPoint3f subOther(final TDPoint3f pt){
        return new TDPoint3f(x - pt.x, y - pt.y, z - pt.z);
    }

    public TDPoint3f multiOther(final float f){
        return new TDPoint3f(x * f, y * f, z * f);
    }

    public TDPoint3f divisionOther(final float f){
        return new TDPoint3f(x / f, y / f, z / f);
    }

    /**
     * Creates the list on first use; duplicate indices are kept in insertion order.
     */
    public void addNearPointIdx(final int idx){
        if (mNearPointIndices == null){
            mNearPointIndices = new ArrayList<>();
        }
        mNearPointIndices.add(idx);
    }

    public void addNearPointIndices(final int[] indices){
        if (mNearPointIndices == null){
            mNearPointIndices = new ArrayList<>();
        }
        for (int idx: indices) {
            mNearPointIndices.add(idx);
        }
    }

    /**
     * Returns null if no index was ever added; otherwise returns the held list itself, so callers'
     * changes affect this point.
     */
    public ArrayList<Integer> getNearPointIndices(){
        return mNearPointIndices;
    }
}
