/*
 * Stand-in for the banner slider library (ss.com.bannerslider), which no registry serves;
 * written from the app's callers only.
 */
package ss.com.bannerslider.adapters;

import ss.com.bannerslider.viewholder.ImageSlideViewHolder;

/**
 * Tells the slider how many slides there are and binds each one.
 */
public abstract class SliderAdapter {
    public abstract int getItemCount();

    public abstract void onBindImageSlide(int position, ImageSlideViewHolder viewHolder);
}
