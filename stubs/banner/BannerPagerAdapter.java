/*
 * Stand-in for part of the point-card SDK (not served by any registry): the pages of RPCBannerFragment's banner
 * pager. With banners, the pager runs round: page 0 repeats the last banner and the last page the first, which the
 * fragment never leaves the pager resting on.
 */
package banner;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

import core.PointCardManager;
import jp.co.valvilio.sdtd.pointcard.sdk.api.model.BannerListEntry;

/** One page a banner (its image, its description for the screen reader); a tap opens its page. */
public final class BannerPagerAdapter extends PagerAdapter {
    /** Hears taps on banners (besides opening the banner's page). */
    public interface OnBannerClickListener {
        default void onBannerClick(BannerListEntry entry) {
        }
    }

    public List<BannerListEntry> entries = new ArrayList<>();
    public OnBannerClickListener clickListener;
    private final ImageLoader imageLoader;

    public BannerPagerAdapter(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    @Override
    public int getCount() {
        return entries.isEmpty() ? 0 : entries.size() + 2;
    }

    /** The banner on a page: page 1 is the first banner. */
    public BannerListEntry entryAt(int position) {
        int n = entries.size();
        return entries.get((position - 1 + n) % n);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final BannerListEntry entry = entryAt(position);
        NetworkImageView image = new NetworkImageView(container.getContext());
        image.setImageUrl(entry.getImage(), imageLoader);
        image.setContentDescription(entry.getDescription());
        image.setOnClickListener(v -> {
            v.getContext().startActivity(PointCardManager.instance.createWebViewIntent(v.getContext(), Uri.parse(entry.getUrl())));
            if (clickListener != null) {
                clickListener.onBannerClick(entry);
            }
        });
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
