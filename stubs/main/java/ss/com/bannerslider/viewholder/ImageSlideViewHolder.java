/*
 * Stand-in for the banner slider library (ss.com.bannerslider), which no registry serves;
 * written from the app's callers only.
 */
package ss.com.bannerslider.viewholder;

import android.widget.ImageView;

import ss.com.bannerslider.Slider;

/**
 * One slide: an image view filled through the slider's image loading service.
 */
public class ImageSlideViewHolder {
    public final ImageView imageView;

    public ImageSlideViewHolder(ImageView imageView) {
        this.imageView = imageView;
    }

    public void bindImageSlide(String url) {
        if (Slider.imageLoadingService != null) {
            Slider.imageLoadingService.loadImage(url, imageView);
        }
    }
}
