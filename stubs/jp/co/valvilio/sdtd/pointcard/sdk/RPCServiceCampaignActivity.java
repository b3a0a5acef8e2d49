/*
 * Stand-in for part of the point-card SDK (jp.co.valvilio.sdtd.pointcard.sdk; not served by any registry; the first
 * commit lacks it): the campaign list that the card screen's menu opens, written from that caller. It lists the
 * partner service's campaigns (RPCSDKClient.getCampaign) and opens a campaign's page in the SDK's web view.
 */
package jp.co.valvilio.sdtd.pointcard.sdk;

import android.net.Uri;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import core.PointCardManager;
import jp.belvevio.edyapp.R;

/** The partner's campaigns: one row a title; a row opens its page. */
public class RPCServiceCampaignActivity extends AppCompatActivity {
    public ListView list;
    private final List<JsonObject> campaigns = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.rpcsdk_campaigns);
        list = new ListView(this);
        list.setId(R.id.rpcsdk_campaign_list);
        setContentView(list);
        list.setOnItemClickListener((parent, view, position, id) -> {
            JsonObject campaign = campaigns.get(position);
            startActivity(PointCardManager.instance.createWebViewIntent(this, Uri.parse(campaign.get("url").getAsString()))
                    .putExtra("rpcsdk.intent.extra.TITLE", campaign.get("title").getAsString()));
        });
        PointCardManager.instance.addRequest(PointCardManager.instance.client().getCampaign(response -> {
            List<String> titles = new ArrayList<>();
            if (response != null && response.getJson().has("data")) {
                for (JsonElement e : response.getJson().getAsJsonArray("data")) {
                    campaigns.add(e.getAsJsonObject());
                    titles.add(e.getAsJsonObject().get("title").getAsString());
                }
            }
            list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        }, null).setTag("RPCServiceCampaignActivity"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PointCardManager.instance.cancelRequests("RPCServiceCampaignActivity");
    }
}
