/*
 * Stand-in for part of the point-card SDK (jp.co.valvilio.sdtd.pointcard.sdk; not served by any registry): the card
 * screen's rank part, around the SDK's own RPCRankLayout (RPCBarcodeActivity names it core.RankFragment; it sits
 * beside the layout, whose members it uses, as the SDK's own screens do).
 */
package jp.co.valvilio.sdtd.pointcard.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;

import core.MemberInfo;
import core.PointCardManager;
import jp.belvevio.edyapp.R;
import jp.co.valvilio.sdtd.pointcard.sdk.api.io.RPCSDKClient;

/** The member's rank and points (usable and limited-time, from the partner service). */
public class RankFragment extends Fragment implements RPCRankLayout.RankActionListener {
    public RPCRankLayout rankLayout;
    private JsonObject points;
    private JsonObject limited;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout column = new LinearLayout(inflater.getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        TextView rank = new TextView(inflater.getContext());
        String[] ranks = getResources().getStringArray(R.array.rpcsdk_ranks);
        rank.setText(ranks[Math.max(1, Math.min(ranks.length, MemberInfo.getRank(inflater.getContext()))) - 1]);
        column.addView(rank);
        rankLayout = new RPCRankLayout(inflater.getContext(), null);
        rankLayout.setOnClickListener(this);
        column.addView(rankLayout);
        return column;
    }

    @Override
    public void onStart() {
        super.onStart();
        loadPoints();
    }

    @Override
    public void onStop() {
        super.onStop();
        PointCardManager.instance.cancelRequests("rank");
    }

    private void loadPoints() {
        points = null;
        limited = null;
        RPCSDKClient client = PointCardManager.instance.client();
        PointCardManager.instance.addRequest(client.getPoint(r -> {
            points = first(r.getJson());
            show();
        }, e -> showError()).setTag("rank"));
        PointCardManager.instance.addRequest(client.getLimitedTimePoint(r -> {
            limited = first(r.getJson());
            show();
        }, e -> showError()).setTag("rank"));
    }

    private static JsonObject first(JsonObject reply) {
        return reply.getAsJsonArray("data").get(0).getAsJsonObject();
    }

    private void show() {
        if (points != null && limited != null) {
            rankLayout.setPoints(points.get("valid_point").getAsInt(), limited.get("todays_limited_point").getAsInt());
        }
    }

    private void showError() {
        rankLayout.setPoints(Integer.MIN_VALUE, 0);
    }

    @Override
    public void onHelpClicked() {
        startActivity(new Intent(requireContext(), RPCMessageActivity.class)
                .putExtra("rpcsdk.intent.extra.MESSAGE", getString(R.string.rpcsdk_point_help_message)));
    }

    @Override
    public void onPointsShown() {
        loadPoints();
    }
}
