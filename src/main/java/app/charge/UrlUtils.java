package app.charge;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;

import app.net.upload.HttpClient;
import jp.belvevio.edyapp.R;
import text.TextJoiner;

public final class UrlUtils
{
	/**
	 * The certificate hash is taken from the first signing signature through HttpClient.hash and
	 * cached in AppVersions.cachedLabel after the first success. If that fails, the join runs with
	 * a null certificate. If hashing fails, the result is null. NO_WRAP keeps the Base64 output on
	 * one line.
	 */
	public static String createSignature(Context aContext, String aSchemeSuffix, String aMac)
	{
		String certificate;
		try {
			certificate = AppVersions.cachedLabel;
			if (certificate == null) {
				PackageInfo pi = aContext.getPackageManager().getPackageInfo(aContext.getPackageName(), PackageManager.GET_SIGNATURES);
				Signature signature = pi.signatures[0];
				certificate = HttpClient.hash(signature.toCharsString());
				AppVersions.cachedLabel = certificate;
			}
		} catch (Exception ignored) {
			certificate = null;
		}
		String sign = TextJoiner.join(1024, certificate, aSchemeSuffix, aMac);

		String encoded;
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
			byte digest[] = messageDigest.digest(sign.getBytes("UTF-8"));
			encoded = Base64.encodeToString(digest, Base64.NO_WRAP);
		} catch (Exception ignored) {
			encoded = null;
		}
		
		return encoded;
	}
	
	public static String buildEdyUrl(final Context context, String input)
	{
	    final StringBuilder builder = new StringBuilder();

	    try {
            builder.append(context.getString(R.string.url_shortcuts_top));
            builder.append("?prm=");
            builder.append(URLEncoder.encode(input.replace("edy://", ""), "UTF-8"));
            builder.append("&sec=");
            // A random number as the sec parameter makes each generated URL different.
            builder.append(Math.random());

        } catch (UnsupportedEncodingException e) {
	        // no operation
        }

	    // If encoding fails, the partly built URL ending in "?prm=" is returned.
	    return builder.toString();
    }
}
