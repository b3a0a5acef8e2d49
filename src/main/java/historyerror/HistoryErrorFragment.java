package historyerror;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.history.CenterHistoryWebViewActivity;

/**
 * The error view of the centre history screen: a page failed to load; the reload button loads the failed page
 * (url) again in the screen's WebView and takes the error view away.
 */
public final class HistoryErrorFragment extends Fragment {
    private static final String KEY_URL = "url";
    private static final String KEY_EDY_NO = "edyNo";

    /** The page that failed to load. */
    public String url;
    /** The card the history is shown for. */
    public String edyNo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            url = savedInstanceState.getString(KEY_URL);
            edyNo = savedInstanceState.getString(KEY_EDY_NO);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.center_history_error, container, false);
        view.findViewById(R.id.chwv_error_reload).setOnClickListener(v -> reload());
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_URL, url);
        outState.putString(KEY_EDY_NO, edyNo);
    }

    private void reload() {
        if (!(getActivity() instanceof CenterHistoryWebViewActivity) || url == null) {
            return;
        }
        CenterHistoryWebViewActivity screen = (CenterHistoryWebViewActivity) getActivity();
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        if (screen.webView != null) {
            screen.webView.loadUrl(url);
        }
    }
}
