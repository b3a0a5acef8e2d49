/*
 * Stand-in for the crop frame of com.theartofdev.edmodo.cropper (android-image-cropper 2.8.0,
 * which no served Maven repository holds): only the frame's aspect ratio, which CropImageView uses
 * to place the crop window.
 */
package com.theartofdev.edmodo.cropper;

public class CropOverlayView {

    int aspectRatioX = 1;
    int aspectRatioY = 1;

    public void setAspectRatioX(int aspectRatioX) {
        if (aspectRatioX <= 0) {
            throw new IllegalArgumentException("Cannot set aspect ratio value to a number less than or equal to 0.");
        }
        this.aspectRatioX = aspectRatioX;
    }

    public void setAspectRatioY(int aspectRatioY) {
        if (aspectRatioY <= 0) {
            throw new IllegalArgumentException("Cannot set aspect ratio value to a number less than or equal to 0.");
        }
        this.aspectRatioY = aspectRatioY;
    }
}
