/*
 * Helpers for OAuth token responses: one turns an error object into a thrown exception, and the
 * other builds a TokenResult from a token JSON object.
 */
package jp.co.valvilio.api.rae.engine;

import com.android.volley.VolleyError;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashSet;

import jp.co.valvilio.api.rae.engine.model.TokenResult;

/**
 * Utility class for token-related requests.
 */
public final class RequestUtils
{
    /**
     * Returns normally when the response lacks the error pair, so callers can run it before
     * reading a successful result.
     */
    public static void throwIfError(final JsonObject response) throws VolleyError
    {
        // Both keys must be present, so an object with only "error" passes without throwing.
        if (response.has("error") && response.has("error_description")) //$NON-NLS-1$ //$NON-NLS-2$
        {
            throw new OAuthException(response.get("error").getAsString(), //$NON-NLS-1$
                                 response.get("error_description").getAsString(), //$NON-NLS-1$
                                 null, 
                                 null);
        }
    }
    
    // Builds a TokenResult from the token response; the scope field holds comma separated values
    public static class TokenResultDeserializer implements JsonDeserializer
    {
        /**
         * Reads access_token, refresh_token, token_type, expires_in and scope as required fields,
         * while is_first_time defaults to false when absent. A scope of "read,write" becomes the
         * set {read, write}. Duplicates collapse, and spaces after commas stay inside the values.
         */
        @Override
        public final Object deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException
        {
            // Get the JsonObject
            final JsonObject jsonObject = json.getAsJsonObject();

            // Build the TokenResult object manually
            return TokenResult.builder().accessToken(jsonObject.get("access_token").getAsString())
                                        .refreshToken(jsonObject.get("refresh_token").getAsString())
                                        .tokenType(jsonObject.get("token_type").getAsString())
                                        .expiresIn(jsonObject.get("expires_in").getAsLong())
                                        .scopes(new HashSet<String>(Arrays.asList(jsonObject.get("scope").getAsString().split(","))))
                                        .firstTime(jsonObject.has("is_first_time")
                                                   ? jsonObject.get("is_first_time").getAsBoolean()
                                                   : false)
                                        .build();
        }
    }
}
