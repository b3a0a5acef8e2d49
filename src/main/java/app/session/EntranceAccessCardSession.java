package app.session;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.fss.FssEndpoint;
import app.fss.FssSessionSource;
import edy.net.request.ApiRequestExecutor;
import felica.model.CardDetails;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.PosacStartSetRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.PosacStartSetResultBean;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer;
import util.pair.SerializablePair;

/**
 * Chip session source for turning tap-to-charge on for a partner card (PosacSettingApply): once the
 * card is read, asks the server to start the setting and hands back the one FSS session it returns.
 * second is the reply, for the caller to inspect when no session came back.
 */
public final class EntranceAccessCardSession implements FssSessionSource {

    public final WeakReference<Context> contextRef;

    public EntranceAccessCardSession(Context context) {
        // The application context, so the session does not hold the screen.
        this.contextRef = new WeakReference<>(context.getApplicationContext());
    }

    @Override
    public SerializablePair<List<FssEndpoint>, Object> requestEndpoints(CardDetails cardDetails) {
        Context context = contextRef.get();
        List<FssEndpoint> endpoints = new ArrayList<>();
        PosacStartSetResultBean result = new PosacStartSetResultBean();
        if (context != null) {
            PosacStartSetRequestBean request = new PosacStartSetRequestBean(context, cardDetails.issuerId, cardDetails.edyNo);
            result = new ApiRequestExecutor<PosacStartSetRequestBean, PosacStartSetResultBean>()
                    .execute(context, request, new ApiTransformer<PosacStartSetRequestBean, PosacStartSetResultBean>(), result);
            if (result.isSuccess()) {
                endpoints.add(new FssEndpoint(result.getFssUrl(), result.getSessionId()));
            }
        }
        return new SerializablePair<>(endpoints, result);
    }
}
