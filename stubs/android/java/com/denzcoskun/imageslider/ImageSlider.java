/*
 * Stand-in for the image slider library (com.denzcoskun.imageslider), which is not served here.
 * A view usable in a layout that shows the given slides one after another: one ImageView filled
 * by Glide, moved on to the next slide every few seconds while the view is attached.
 */
package com.denzcoskun.imageslider;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.denzcoskun.imageslider.constants.ScaleTypes;
import com.denzcoskun.imageslider.models.SlideModel;

import java.util.ArrayList;
import java.util.List;

public class ImageSlider extends FrameLayout {

    private static final long SLIDE_PERIOD_MS = 3000;

    private final ImageView imageView;
    private final List<SlideModel> slides = new ArrayList<>();
    private int current;

    private final Runnable nextSlide = new Runnable() {
        @Override
        public void run() {
            show(current + 1);
            postDelayed(this, SLIDE_PERIOD_MS);
        }
    };

    public ImageSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImageList(List<SlideModel> imageList) {
        removeCallbacks(nextSlide);
        slides.clear();
        slides.addAll(imageList);
        if (!slides.isEmpty()) {
            show(0);
            if (slides.size() > 1) {
                postDelayed(nextSlide, SLIDE_PERIOD_MS);
            }
        }
    }

    private void show(int index) {
        current = index % slides.size();
        SlideModel slide = slides.get(current);
        if (slide.getScaleType() == ScaleTypes.FIT) {
            // the whole picture inside the view
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        Glide.with(this).load(slide.getImageUrl()).into(imageView);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (slides.size() > 1) {
            removeCallbacks(nextSlide);
            postDelayed(nextSlide, SLIDE_PERIOD_MS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(nextSlide);
        super.onDetachedFromWindow();
    }
}
