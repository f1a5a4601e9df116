/*
 * Stand-in for the image slider library (com.denzcoskun.imageslider), which is not served here.
 * Only the scale type the app passes: FIT, the picture fitted inside the slider.
 */
package com.denzcoskun.imageslider.constants;

public enum ScaleTypes {
    FIT
}
