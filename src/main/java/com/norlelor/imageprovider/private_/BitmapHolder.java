/*
 * Mutable holder pairing a bitmap with an integer level and a ready flag, changed through plain
 * setters with no synchronization.
 */
package com.norlelor.imageprovider.private_;

import android.graphics.Bitmap;

public class BitmapHolder {
    private Bitmap bitmap;
    private int level;
    private boolean ready;
    
    /**
     * The level starts at 1 and ready starts false until setReady is called.
     */
    public BitmapHolder(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.level = 1;
    }
    
    public Bitmap getBitmap() {
        return this.bitmap;
    }
    
    public int getLevel() {
        return this.level;
    }

    public boolean isReady() {
        return ready;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }
}
