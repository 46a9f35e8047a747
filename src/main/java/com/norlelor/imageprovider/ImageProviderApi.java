/*
 * Static entry point that returns the ImageTaskManager singleton as the image provider, plus
 * version constants.
 */
package com.norlelor.imageprovider;

import com.norlelor.imageprovider.base.IImageProvider;
import com.norlelor.imageprovider.private_.ImageTaskManager;

public class ImageProviderApi {
    public static final String VERSION = "1.0.0";
    public static final String VERSION_SUFFIX = "children";

    public static IImageProvider getImageProvider() {
        return ImageTaskManager.getInstance();
    }
}
