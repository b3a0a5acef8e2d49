package jp.co.valvilio.sdtd.pointcard.sdk.api.io;

import com.android.volley.Response;

import jp.co.valvilio.api.core.BaseRequest;
import jp.co.valvilio.sdtd.pointcard.sdk.api.io.stagingstub.TTBannerRequest;
import jp.co.valvilio.sdtd.pointcard.sdk.api.io.stagingstub.TTCampaignRequest;
import jp.co.valvilio.sdtd.pointcard.sdk.api.model.BannerListResponse;
import jp.co.valvilio.sdtd.pointcard.sdk.api.model.GetLimitedTimePointResult;
import jp.co.valvilio.sdtd.pointcard.sdk.api.model.GetPointResult;
import jp.co.valvilio.sdtd.pointcard.sdk.api.model.MOSConfigResponse;
import jp.co.valvilio.sdtd.pointcard.sdk.api.model.RPCServiceCampaignResponse;

/**
 * The top-level SDK entry class, which can be used to create requests.
 */
public class RPCSDKClient {

    //PointCard Domains
    public final static String DOMAIN_RAE_STG_REGULAR = "https://stg.app.example";
    /**
     * Builder uses DOMAIN_RAE_PROD_24x7 when domain() is not called.
     */
    public final static String DOMAIN_RAE_STG_24x7 = "https://stg.24x7.app.example"; //24x7

    public final static String DOMAIN_RAE_PROD_REGULAR = "https://app.example";
    public final static String DOMAIN_RAE_PROD_24x7 = "https://24x7.app.example"; //24x7

    public final static String CONTENT_ID = "content_id";
    public final static String CONTENT_DATA = "content_data";
    public final static String STATUS = "status";

    public final static String STG_CAMPAIGN = "bsdk_campaign";
    public final static String STG_BANNER = "bsdk_banner";
    /**
     * Must match the path GetPointRequest builds from its parts.
     */
    public final static String PATH_GET_POINT = "engine/api/MemberInformation/GetPoint/20160519";
    /**
     * Must match the path GetLimitedTimePointRequest builds from its parts.
     */
    public final static String PATH_GET_LIMITED_TIME_POINT = "engine/api/MemberInformation/GetLimitedTimePoint/20170516";


    /**
     * BannerListRequest uses this for every non-staging client, whatever domain is set.
     */
    public final static String BANNER_URL_PROD = "https://pointcard.example/sp/inc/app_sdk/banner/pointpartner_appli_banner.json?scid=su_2312"; //Live banner url

    //Dynamic Configs
    public final static String DYNAMIC_CONFIGS_URL_PROD = "https://config-storage.example/properties/pointcard/production";
    /**
     * MOSConfigRequest picks this when staging is true.
     */
    public final static String DYNAMIC_CONFIGS_URL_STG = "https://config-storage.example/properties/pointcard/staging";

    /**
     * RPCServiceCampaignRequest uses this unchanged, trailing "?" included.
     */
    public final static String CAMPAIGNS_URL_PROD = "https://pointcard.example/sp/inc/output/app/pointpartner_appli_new_campaign.json?"; //Live campaign url

    public final static String TARGETING_TOOL_LIST_CONTENT = "/engine/api/PointPartner/ListContent/20180525";

	/**
	 * Domain and staging are set separately, so a staging client can still point at a production
	 * domain.
	 */
	private final String mDomain;
	private final boolean mStaging;
	/**
	 * Set only in the constructor; may be null when the builder got no token.
	 */
	private String mAccessToken;

	private RPCSDKClient(Builder builder) {
		mDomain = builder.mDomain;
		mAccessToken = builder.mAccessToken;
		mStaging = builder.mStaging;
	}

	public static Builder builder() {
		return new Builder();
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public String getDomain() {
		return mDomain;
	}

    /**
     * Selects the stub banner and campaign requests and the staging config URL; point requests go
     * to mDomain regardless.
     */
    public boolean getStaging(){ return mStaging; }

    /**
     * Creates a BaseRequest to obtain the points of the currently logged in user.
     *
     * @return a BaseRequest for the points
     */
    public BaseRequest<GetPointResult> getPoint(final Response.Listener<GetPointResult> responseListener,
                                                final Response.ErrorListener errorListener) {
        // Targets mDomain with the current token; with no token, the header is still sent.
        return new GetPointRequest(this, responseListener, errorListener);
    }


    /**
     * Creates a BaseRequest to obtain the limited-time points of the currently logged in user.
     *
     * @return a BaseRequest for the limited-time points
     */
    public BaseRequest<GetLimitedTimePointResult> getLimitedTimePoint(final Response.Listener<GetLimitedTimePointResult> responseListener,
                                                final Response.ErrorListener errorListener) {
        return new GetLimitedTimePointRequest(this, responseListener, errorListener);
    }

    /**Creates a BaseRequest to obtain banner content
     *
     * @return A BaseRequest to get a Banner
     */
        public BaseRequest getBanner(final Response.Listener<BannerListResponse> responseListener,
                                                final Response.ErrorListener errorListener) {
            // Staging clients get the stub banner request; all others get the fixed production
            // banner URL.
            if (!mStaging) {
                return new BannerListRequest.Builder().build(this, responseListener, errorListener);
            } else {
                return new TTBannerRequest.Builder().build(this, responseListener, errorListener);
            }

        }


    /**
     * Creates a BaseRequest to obtain campaign content
     * @return A BaseRequest to get a Campaign
     */
    public BaseRequest getCampaign(final Response.Listener<RPCServiceCampaignResponse> responseListener,
                                               final Response.ErrorListener errorListener) {
        // Same staging split as getBanner, for campaigns.
        if (!mStaging) {
            return new RPCServiceCampaignRequest.Builder().build(this, responseListener, errorListener);
        } else {
            return new TTCampaignRequest.Builder().build(this, responseListener, errorListener);
        }

    }

    public BaseRequest getMOSConfig(final Response.Listener<MOSConfigResponse> responseListener,
                                    final Response.ErrorListener errorListener) {
        // MOSConfigRequest.Builder handles staging itself by choosing the URL.
        return new MOSConfigRequest.Builder().build(this, responseListener, errorListener);
    }


	/**
	 * Obtained only through RPCSDKClient.builder(). Defaults: the production 24x7 domain, no
	 * token, staging off.
	 */
	public static class Builder {
		// defaults to production url
		private String mDomain = DOMAIN_RAE_PROD_24x7;
		private String mAccessToken = null;
        private boolean mStaging = false;

		private Builder() {
		}

		public RPCSDKClient build() {
			// Only reachable through domain(null), since the default is non-null.
			if (mDomain == null) {
				throw new IllegalArgumentException("Domain not set");
			}

			return new RPCSDKClient(this);
		}


        /**
         * Use this for setting an optional accessToken
         */
        public Builder accessToken(String mAccessToken) {
            // Null is allowed and is the default.
            this.mAccessToken = mAccessToken;
            return this;
        }



        /**
         * Use this to override the server domain.
         *
         * @param domain the domain
         * @return Builder
         */
        public Builder domain(String domain) {
            mDomain = domain;
            return this;
        }


        /**
         * Use this to set a a value for whether or not the sdk should hit staging configuration and
         * urls
         *
         * @return Builder
         */
        public Builder staging(boolean stagingValue) {
            // Leaves the domain unchanged; also call domain() to target a staging host such as
            // DOMAIN_RAE_STG_24x7.
            mStaging = stagingValue;
            return this;
        }

	}
}
