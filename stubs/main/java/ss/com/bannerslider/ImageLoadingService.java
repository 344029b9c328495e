/*
 * Stand-in for the banner slider library (ss.com.bannerslider), which no registry serves;
 * written from the app's callers only.
 */
package ss.com.bannerslider;

import android.widget.ImageView;

/**
 * Loads one slide's image into its view.
 */
public interface ImageLoadingService {
    void loadImage(String url, ImageView imageView);
}
