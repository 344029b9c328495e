/*
 * Stand-in for the banner slider library (ss.com.bannerslider), which no registry serves;
 * written from the app's callers only: it shows its adapter's slides one after another at the
 * interval, looping if asked, through the image loading service given to init.
 */
package ss.com.bannerslider;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ss.com.bannerslider.adapters.SliderAdapter;
import ss.com.bannerslider.viewholder.ImageSlideViewHolder;

public class Slider extends FrameLayout {

    public static ImageLoadingService imageLoadingService;

    private final ImageSlideViewHolder mViewHolder;
    private SliderAdapter mAdapter;
    private int mInterval;
    private boolean mLoopSlides;
    private int mPosition;

    private final Runnable mNextSlide = new Runnable() {
        @Override
        public void run() {
            if (mAdapter == null || mInterval <= 0) {
                return;
            }
            if (mPosition + 1 < mAdapter.getItemCount()) {
                showSlide(mPosition + 1);
            } else if (mLoopSlides) {
                showSlide(0);
            } else {
                return;
            }
            postDelayed(this, mInterval);
        }
    };

    public Slider(Context context, AttributeSet attrs) {
        super(context, attrs);
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mViewHolder = new ImageSlideViewHolder(imageView);
    }

    public static void init(ImageLoadingService service) {
        imageLoadingService = service;
    }

    public void setAdapter(SliderAdapter adapter) {
        mAdapter = adapter;
        if (adapter.getItemCount() > 0) {
            showSlide(0);
        }
    }

    // A positive interval (ms) runs the slides; 0 stops them
    public void setInterval(int interval) {
        mInterval = interval;
        removeCallbacks(mNextSlide);
        if (interval > 0) {
            postDelayed(mNextSlide, interval);
        }
    }

    public void setLoopSlides(boolean loopSlides) {
        mLoopSlides = loopSlides;
    }

    // This slider draws no indicators
    public void hideIndicators() {
    }

    private void showSlide(int position) {
        mPosition = position;
        mAdapter.onBindImageSlide(position, mViewHolder);
    }
}
