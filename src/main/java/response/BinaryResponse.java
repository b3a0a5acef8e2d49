package response;

import edy.net.request.ApiResponse;

/**
 * バイナリによる<code>ApiResponse</code>クラス。
 */
public final class BinaryResponse extends ApiResponse {

    /**
     * バイトデータ
     */
    public byte[] bytes;
}
