package com.bellara.paywell.servicedelivery.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bellara.paywell.servicedelivery.R;
import com.squareup.picasso.Picasso;

import ss.com.bannerslider.ImageLoadingService;

/**
 * Loads the slider's images with Picasso, showing the placeholder until (or unless) one arrives.
 */
public class PicassoImageLoadingService implements ImageLoadingService {

    public PicassoImageLoadingService(Context context) {
    }

    @Override
    public void loadImage(String url, ImageView imageView) {
        Picasso.get().load(url).placeholder(R.drawable.slide_placeholder).error(R.drawable.slide_placeholder).into(imageView);
    }
}
