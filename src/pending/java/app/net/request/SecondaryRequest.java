/*
 * A final BaseRequest subclass whose constructor hands the URL, post body, HTTP client and HTTP
 * method unchanged to the superclass.
 */
package app.net.request;

import app.net.upload.HttpClient;
import app.net.upload.HttpMethod;

// 派生固有の動作無し
public final class SecondaryRequest extends BaseRequest{

        public SecondaryRequest(String url, String postBody, HttpClient httpClient, HttpMethod httpMethod)
        {
            super(url, postBody, httpClient, httpMethod);
        }    
}
