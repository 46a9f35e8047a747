/*
 * Fixed resource attribute ids for GIF views, grouped as styleable arrays and single attribute
 * ids.
 */
package com.norlelor.imageprovider;

public final class ResourceIds {
    public static final class StyleableIds {
        public static int[] GifTextureView = {2130968578, 2130968579};
        /**
         * Each index constant is a position in its styleable array, so GifView_loopCount 1 picks
         * the array's second entry, which equals AttrIds.loopCount.
         */
        public static int GifTextureView_gifSource = 0;
        public static int GifTextureView_isOpaque = 1;
        public static int[] GifView = {2130968577, 2130968580};
        public static int GifView_freezesAnimation = 0;
        public static int GifView_loopCount = 1;

    }

    public static final class AttrIds {
        public static int freezesAnimation = 2130968577;
        public static int gifSource = 2130968578;
        public static int isOpaque = 2130968579;
        public static int loopCount = 2130968580;

    }
}
