package com.mivilix.transform;

/**
 * The app's name for glide-transformations' blur: blurs the image with the given radius after
 * scaling it down by sampling.
 */
public class BlurTransformation extends jp.wasabeef.glide.transformations.BlurTransformation {

    public BlurTransformation(int radius, int sampling) {
        // A sampling of 2 halves width and height before blurring.
        super(radius, sampling);
    }
}
