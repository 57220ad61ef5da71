package net.sytador.common.utils;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The app's own Universal Image Loader instance, kept apart from ImageLoader.getInstance().
 */
public class Qoo10ImageLoader extends ImageLoader {

    private static Qoo10ImageLoader sInstance;

    protected Qoo10ImageLoader() {
    }

    public static synchronized Qoo10ImageLoader getInstance() {
        if (sInstance == null) {
            sInstance = new Qoo10ImageLoader();
        }
        return sInstance;
    }
}
