/*
 * Holds one Volley request queue for the whole app, built on the application context and the API
 * client's HurlStack. It hands out an image loader over that queue whose cache lives in memory.
 * getInstance creates the instance on first use, and later calls share it.
 */
package com.galsarix.payday.ui.helpers;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.galsarix.payday.PaydayApplication;
import com.galsarix.payday.api.PaydayApiClient;

/**
 * One Volley request queue for the app, sending the Payday API key, with an image loader that
 * keeps recent images in memory.
 */
public class VolleySingleton {
    private static VolleySingleton instance;
    private final ImageLoader imageLoader;

    private VolleySingleton() {
        RequestQueue requestQueue = Volley.newRequestQueue(PaydayApplication.getAppContext(), PaydayApiClient.getHurlStack());
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            // This LruCache counts entries, so it keeps at most 20 bitmaps and drops the least
            // recently used one first.
            private final LruCache<String, Bitmap> cache = new LruCache<>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /**
     * Synchronized so that two threads calling at once cannot build two queues.
     */
    public static synchronized VolleySingleton getInstance() {
        if (instance == null) {
            instance = new VolleySingleton();
        }
        return instance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
