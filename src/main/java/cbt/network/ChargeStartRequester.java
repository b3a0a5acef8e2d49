/*
 * Asks the server to start a charge for a card and turns the reply into an ordered list of FSS
 * endpoints. requestEndpoints builds a CbtStartChargeRequestBean from CardDetails and the access
 * key and runs it through ApiRequestExecutor. It returns the endpoints together with the raw
 * result bean.
 */
package cbt.network;

import app.fss.FssEndpoint;
import app.fss.FssSessionSource;

import edy.net.request.ApiRequestExecutor;

import felica.model.CardDetails;
import felica.model.SessionOrder;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.CbtStartChargeRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.CbtStartChargeResultBean;

import payment.model.ChargeLimit;

import util.pair.SerializablePair;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class ChargeStartRequester implements FssSessionSource {

    /**
     * Only the application context is kept, and only weakly.
     */
    public final WeakReference<Context> contextRef;
    public final String accessKey;

    public ChargeStartRequester(Context context, String accessKey) {
        contextRef = new WeakReference<>(context.getApplicationContext());
        this.accessKey = accessKey;
    }

    @Override
    public SerializablePair<List<FssEndpoint>, Object> requestEndpoints(CardDetails cardDetails) {
        SerializablePair<List<FssEndpoint>, Object> result = new SerializablePair<>(null,null);

        // This one object carries both limits: the card's charge limit as the charge maximum and
        // its retention limit as the maximum.
        ChargeLimit retentionLimit = new ChargeLimit();

        retentionLimit.setChargeMaximum(cardDetails.chargeLimit);
        retentionLimit.setMaximum(cardDetails.retentionLimit);

        CbtStartChargeRequestBean bean = new CbtStartChargeRequestBean(contextRef.get(),
                cardDetails.issuerId, cardDetails.edyNo, accessKey,
                cardDetails.recordIndex, retentionLimit,
                String.valueOf(cardDetails.executionId), "AndNFC");

        ApiRequestExecutor<CbtStartChargeRequestBean, CbtStartChargeResultBean> apiRequestExecutor = new ApiRequestExecutor<>();
        CbtStartChargeResultBean originalDataSet = apiRequestExecutor.execute(
                contextRef.get(), bean, new ApiTransformer<>(), new CbtStartChargeResultBean());

        List<FssEndpoint> endpoints = new ArrayList<>();

        // On failure the endpoint list stays empty but non-null, and the bean is still returned in
        // second.
        if (originalDataSet.isSuccess()) {
            // Sorts the bean's list in place by ascending order value, so orders 2, 0, 1 produce
            // endpoints in the order 0, 1, 2.
            Collections.sort(originalDataSet.getIcasAccessInfoList(),
                    new IcasOrderComparator());
            for (SessionOrder info : originalDataSet.getIcasAccessInfoList()) {
                endpoints.add(new FssEndpoint(
                        info.getStartUrl(), info.getSessionId()));
            }
        }

        result.first = endpoints;
        result.second = originalDataSet;

        return result;
    }

    public final class IcasOrderComparator implements Comparator {
        @Override
        public int compare(Object s1, Object s2) {
            return Integer.compare(((SessionOrder) s1).getOrder(), ((SessionOrder) s2).getOrder());
        }
    }

}
