/*
 * Asks the server to start a subtraction from a card and wraps the reply's FSS start URL and
 * session ID as a single endpoint. The request sends the card's issue date, not charge limits, and
 * the reply yields one endpoint, not an ordered list.
 */
package cbt.network;

import app.fss.FssEndpoint;
import app.fss.FssSessionSource;

import edy.net.request.ApiRequestExecutor;

import felica.model.CardDetails;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.CbtStartSubtractRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.CbtStartSubtractResultBean;

import util.pair.SerializablePair;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class SubtractStartRequester implements FssSessionSource {

    /**
     * Keeps only a weak reference to the application context.
     */
    public final WeakReference<Context> contextRef;
    public final String accessKey;

    public SubtractStartRequester(Context context, String accessKey) {
        contextRef = new WeakReference<>(context.getApplicationContext());
        this.accessKey = accessKey;
    }

    @Override
    public SerializablePair<List<FssEndpoint>, Object> requestEndpoints(CardDetails cardDetails) {

        SerializablePair<List<FssEndpoint>, Object> result = new SerializablePair<>(null,null);

        CbtStartSubtractRequestBean bean = new CbtStartSubtractRequestBean(
                contextRef.get(), cardDetails.issuerId, cardDetails.edyNo,
                cardDetails.issueDate, cardDetails.recordIndex, accessKey,
                String.valueOf(cardDetails.executionId), "AndNFC");

        ApiRequestExecutor<CbtStartSubtractRequestBean, CbtStartSubtractResultBean> apiRequestExecutor = new ApiRequestExecutor<>();
        CbtStartSubtractResultBean originalDataSet = apiRequestExecutor.execute(
                contextRef.get(), bean, new ApiTransformer<>(), new CbtStartSubtractResultBean());

        List<FssEndpoint> endpoints = new ArrayList<>();
        // A failed call yields an empty list, never null, and the result bean is still returned in
        // second.
        if (originalDataSet.isSuccess()) {

            String startUrl = originalDataSet.getFssStartUrl();
            String sessionId = originalDataSet.getFssSessionId();
            endpoints.add(new FssEndpoint(startUrl, sessionId));

        }

        result.first = endpoints;
        result.second = originalDataSet;

        return result;
    }
}
