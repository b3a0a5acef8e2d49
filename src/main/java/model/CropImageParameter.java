package model;

import java.io.Serializable;

/** State of the crop screen (CardCropImage): the picture being cropped. */
public class CropImageParameter implements Serializable {

    public final TransitionParameter imageInfo;

    public CropImageParameter(TransitionParameter imageInfo) {
        this.imageInfo = imageInfo;
    }

    /** The card's picture id, the picked image's Uri (as text) and the degrees it must be turned. */
    public static class TransitionParameter implements Serializable {
        public final String pictureId;
        public final String uri;
        public final int rotation;

        public TransitionParameter(String pictureId, String uri, int rotation) {
            this.pictureId = pictureId;
            this.uri = uri;
            this.rotation = rotation;
        }
    }
}
