package parser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import net.arnx.jsonic.JSONHint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

/**
 * Reply of カードデザイン一覧取得 (CardDesignRequest): the design pictures of the asked kind, each
 * with its id, name and PNG image (base64).
 */
public class CardDesignParser extends ApiResponse {

    private List<Design> designList = new ArrayList<>();

    public List<Design> getDesignList() {
        return designList;
    }

    @JSONHint(name = "design_list")
    public void setDesignList(List<Design> designList) {
        this.designList = designList == null ? new ArrayList<Design>() : designList;
    }

    /** One design picture. */
    public static class Design implements Serializable {
        public String designId;
        public String name;
        public String image;

        @JSONHint(name = "design_id")
        public void setDesignId(String designId) {
            this.designId = designId;
        }

        @JSONHint(name = "name")
        public void setName(String name) {
            this.name = name;
        }

        @JSONHint(name = "image")
        public void setImage(String image) {
            this.image = image;
        }

        /** The picture decoded from its PNG bytes; null when it has none or they do not decode. */
        public Bitmap toBitmap() {
            if (image == null || image.isEmpty()) {
                return null;
            }
            try {
                byte[] png = Base64.decode(image, Base64.DEFAULT);
                return BitmapFactory.decodeByteArray(png, 0, png.length);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
    }
}
