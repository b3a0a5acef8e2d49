/*
 * Shows a banner carousel in a ViewPager that advances one page every 7 seconds. Between onStart
 * and onStop a NetworkStateReceiver reports connectivity. On connect, if the adapter is still
 * empty, a banner request tagged "RPCBannerFragment" is queued through PointCardManager, and
 * BannerLoadCallback fills the adapter. The page change listener moves the pager from position 0
 * to lastIndex - 1 and from lastIndex to 1. onStop unregisters the receiver, drops the handler,
 * cancels tagged requests and stops the timer, and onStart sets them up again.
 */
package jp.co.valvilio.sdtd.pointcard.sdk;

import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;

import banner.BannerPagerAdapter;

import core.PointCardManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jp.co.valvilio.sdtd.pointcard.sdk.api.model.BannerListEntry;
import jp.co.valvilio.sdtd.pointcard.sdk.api.model.BannerListResponse;
import jp.belvevio.edyapp.R;

import network.NetworkStateListener;
import network.NetworkStateReceiver;

public class RPCBannerFragment extends Fragment implements NetworkStateListener {
    public static final int DEFAULT_INDEX = 0;
    /**
     * Re-posts itself every 7000 ms, and the modulo wraps the last page to 0, e.g. count 5 at item
     * 4 goes to 0. The page listener then moves 0 to 3.
     */
    public final Runnable autoScrollRunnable = new Runnable() {
        @Override
        public final void run() {
            int count = adapter.getCount();
            // With no banners the step is skipped, which also avoids a modulo by zero, but the
            // timer keeps running.
            if (count > 0) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count);
            }
            viewPager.postDelayed(autoScrollRunnable, 7000L);
        }
    };
    public BannerPagerAdapter adapter;
    public float bannerHeight;
    public NetworkStateReceiver bannerLoader;
    public Request bannerRequest;
    /**
     * Set to null in onStop and recreated in onStart, so callers must check it for null.
     */
    public Handler handler = new Handler();
    public ViewPager viewPager;

    @Override
    public final void onNetworkStateChanged(boolean connected) {
        // Read into a local because onStop may null the field.
        Handler handler = this.handler;
        if (handler != null) {
            // Posted to the handler so the adapter check and the request run on the handler's
            // thread. The post is dropped if onStop clears the handler first.
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    if (connected) {
                        // A reconnect after a successful load does not fetch again. An invalid
                        // response leaves the adapter empty, so the next connect retries.
                        if (adapter.getCount() == 0) {
                            bannerRequest = PointCardManager.instance.createBannerRequest(new BannerLoadCallback(RPCBannerFragment.this));
                            bannerRequest.setTag("RPCBannerFragment");
                            PointCardManager.instance.addRequest(bannerRequest);
                        }
                    }
                }
            });
        }
    }

    /**
     * Holds the fragment weakly so a pending request does not keep it alive. If the fragment has
     * been collected, the response is ignored.
     */
    public static final class BannerLoadCallback implements Response.Listener<BannerListResponse> {
        public final WeakReference<RPCBannerFragment> fragmentRef;

        public BannerLoadCallback(RPCBannerFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public final void onResponse(BannerListResponse response) {
            RPCBannerFragment fragment = this.fragmentRef.get();
            if (fragment != null) {
                BannerPagerAdapter adapter = fragment.adapter;
                // The list is used only if every entry has an image, a URL and either type 1 or a description
                boolean valid = false;
                if (response != null && response.getData() != null && response.getData().size() > 0) {
                    valid = true;
                    for (BannerListEntry entry : response.getData()) {
                        if (entry == null || entry.getImage() == null || entry.getUrl() == null || (entry.getType() != 1 && entry.getDescription() == null)) {
                            valid = false;
                            break;
                        }
                    }
                }
                // A rejected response installs an empty list, so the count stays 0 and the next
                // network change triggers a new request.
                adapter.entries = valid ? response.getData() : new ArrayList<BannerListEntry>();
                adapter.notifyDataSetChanged();
                ViewPager viewPager = fragment.viewPager;
                // Jumps without animation to position 1, the same position the scroll listener
                // uses when it moves off the last page.
                viewPager.setCurrentItem(1, false);
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.viewPager = (ViewPager) layoutInflater.inflate(R.layout.rpcsdk_fragment_banner, viewGroup, false);
        BannerPagerAdapter bannerAdapter = new BannerPagerAdapter(PointCardManager.instance.getImageLoader());
        this.adapter = bannerAdapter;
        bannerAdapter.clickListener = new BannerPagerAdapter.OnBannerClickListener() {};
        this.viewPager.setAdapter(this.adapter);
        // Keeps two pages on each side of the current one attached.
        this.viewPager.setOffscreenPageLimit(2);
        ViewPager target = this.viewPager;
        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public final void onPageScrollStateChanged(int state) {
                // Any scroll state change cancels the pending auto-scroll, so a user swipe
                // restarts the 7-second wait.
                viewPager.removeCallbacks(autoScrollRunnable);
                // State 0 is idle. Example: with count 5, lastIndex is 4. Settling on 0 jumps to
                // 3, and settling on 4 jumps to 1.
                if (state == 0) {
                    int lastIndex = adapter.getCount() - 1;
                    int currentItem = viewPager.getCurrentItem();
                    if (currentItem == 0) {
                        viewPager.setCurrentItem(lastIndex - 1, false);
                    } else if (currentItem == lastIndex) {
                        viewPager.setCurrentItem(1, false);
                    }
                    viewPager.postDelayed(autoScrollRunnable, 7000L);
                }
            }
        };
        target.addOnPageChangeListener(pageChangeListener);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Height is width times 0.234375, e.g. 1080 px wide gives 253.125, which onStart rounds to
        // 253.
        this.bannerHeight = ((float) displayMetrics.widthPixels) * 0.234375f;
        return this.viewPager;
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (this.handler == null) {
            this.handler = new Handler();
        }
        // Created only when absent, so a second onStart does not register twice. onStop
        // unregisters it and clears the field.
        if (this.bannerLoader == null) {
            getContext();
            NetworkStateReceiver receiver = new NetworkStateReceiver();
            this.bannerLoader = receiver;
            receiver.register(getContext(), this);
        }
        View view = getView();
        // getView() is non-null only after onCreateView, so the stored height is applied here
        // rather than during inflation.
        if (view != null) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = Math.round(this.bannerHeight);
            view.setLayoutParams(layoutParams);
        }
        // Starts the timer, and onStop removes it.
        this.viewPager.postDelayed(this.autoScrollRunnable, 7000L);
    }

    @Override
    public final void onStop() {
        super.onStop();
        NetworkStateReceiver receiver = this.bannerLoader;
        if (receiver != null) {
            receiver.unregister(getContext());
            this.bannerLoader = null;
        }
        Handler currentHandler = this.handler;
        if (currentHandler != null) {
            // A null token removes every pending callback and message, including queued
            // network-state posts.
            currentHandler.removeCallbacksAndMessages((Object) null);
            this.handler = null;
        }
        // Cancels in-flight banner requests by their tag.
        PointCardManager.instance.cancelRequests("RPCBannerFragment");
        this.viewPager.removeCallbacks(this.autoScrollRunnable);
    }
}
