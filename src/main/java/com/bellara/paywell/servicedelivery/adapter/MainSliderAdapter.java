/*
 * Feeds the banner slider one slide per array element. Each slide is bound by passing its string
 * to the view holder. The context argument is not kept.
 */
package com.bellara.paywell.servicedelivery.adapter;

import android.content.Context;

import ss.com.bannerslider.adapters.SliderAdapter;
import ss.com.bannerslider.viewholder.ImageSlideViewHolder;

/**
 * The main menu's promotion slides: one image URL a slide.
 */
public class MainSliderAdapter extends SliderAdapter {

    private final String[] mImages;

    public MainSliderAdapter(Context context, String[] images) {
        mImages = images;
    }

    @Override
    public int getItemCount() {
        // An empty array gives no slides; a null array throws here.
        return mImages.length;
    }

    @Override
    public void onBindImageSlide(int position, ImageSlideViewHolder viewHolder) {
        viewHolder.bindImageSlide(mImages[position]);
    }
}
