/*
 * Request bean whose constructor takes every value at once, looks the endpoint URL up from a
 * string resource and stores the rest unchanged, so a caller can only read the values back through
 * the getters. The superclass is edy.net.request.ApiRequest, not the gateway ApiRequest. No
 * customer number or access token is passed up, so none of the gateway constructor's handling
 * applies here.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import edy.net.request.ApiRequest;

/**
 * Extends ApiRequest rather than ApiRequest and carries no JSONHint names. Every field is final
 * and set once in the constructor, so an instance never changes after creation.
 */
public class AutoChargeInitRequestBean extends ApiRequest {
    private final String edyNo;
    private final String idm;
    private final String idToken;
    private final String raCookie;
    /**
     * Balance and timezone are ints, so they are never null; the string fields are stored as
     * given, null included.
     */
    private final int balance;
    private final String executionId;
    private final String language;
    private final int timezone;

    /**
     * No argument is checked. The context is used only for the URL lookup and is not kept.
     */
    public AutoChargeInitRequestBean(final Context context, final String edyNo, final String idm, final String idToken, final String raCookie, final int balance, final String executionId, final String language, final int timezone) {
        this.edyNo = edyNo;
        this.idToken = idToken;
        this.idm = idm;
        this.raCookie = raCookie;
        this.balance = balance;
        this.executionId = executionId;
        this.language = language;
        this.timezone = timezone;
        setUrl(context.getString(2131756364));
    }

    public int getBalance() {
        return balance;
    }

    public String getEdyNo() {
        return edyNo;
    }

    public String getExecutionId() {
        return executionId;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getIdm() {
        return idm;
    }

    public String getLanguage() {
        return language;
    }

    public String getRaCookie() {
        return raCookie;
    }

    public int getTimezone() {
        return timezone;
    }

}
