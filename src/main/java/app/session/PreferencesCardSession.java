package app.session;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.fss.FssEndpoint;
import app.fss.FssSessionSource;
import edy.net.request.ApiRequestExecutor;
import felica.model.CardDetails;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.PosacStartDisableRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.PosacStartDisableResultBean;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer;
import util.pair.SerializablePair;

/**
 * Chip session source for turning tap-to-charge off on a partner card (PosacSettingDelete): once the
 * card is read, asks the server to start the disable and hands back the one FSS session it returns.
 * second is the reply, for the caller to inspect when no session came back.
 */
public final class PreferencesCardSession implements FssSessionSource {

    public final WeakReference<Context> contextRef;

    public PreferencesCardSession(Context context) {
        // The application context, so the session does not hold the screen.
        this.contextRef = new WeakReference<>(context.getApplicationContext());
    }

    @Override
    public SerializablePair<List<FssEndpoint>, Object> requestEndpoints(CardDetails cardDetails) {
        Context context = contextRef.get();
        List<FssEndpoint> endpoints = new ArrayList<>();
        PosacStartDisableResultBean result = new PosacStartDisableResultBean();
        if (context != null) {
            PosacStartDisableRequestBean request = new PosacStartDisableRequestBean(context, cardDetails.issuerId, cardDetails.edyNo);
            result = new ApiRequestExecutor<PosacStartDisableRequestBean, PosacStartDisableResultBean>()
                    .execute(context, request, new ApiTransformer<PosacStartDisableRequestBean, PosacStartDisableResultBean>(), result);
            if (result.isSuccess()) {
                endpoints.add(new FssEndpoint(result.getFssUrl(), result.getSessionId()));
            }
        }
        return new SerializablePair<>(endpoints, result);
    }
}
