/*
 * Stand-in for part of the point-card SDK (jp.co.valvilio.sdtd.pointcard.sdk; not served by any registry): the
 * card screen's barcode part, around the SDK's own RPCSDKPointCardLayout (its refresh listener; the layout also
 * calls it PointCardController).
 */
package jp.co.valvilio.sdtd.pointcard.sdk;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import core.PointCardManager;
import core.SdkState;
import jp.belvevio.edyapp.R;

/** Shows the member's card (barcode number, whether points are usable); its refresh asks the barcode again. */
public class BarcodeFragment extends Fragment implements RPCSDKPointCardLayout.RefreshListener {
    /** The card screen. */
    public interface Listener {
        void showDialog(DialogFragment dialog);

        void onBarcodeShown();

        void onBarcodeToggled();
    }

    public boolean refreshing;
    public RPCSDKPointCardLayout card;
    private ProgressBar progress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        card = new RPCSDKPointCardLayout(inflater.getContext(), null);
        card.setOnRefreshListener(this);
        card.barcodeView.setOnClickListener(v -> ((Listener) requireActivity()).onBarcodeToggled());
        frame.addView(card);
        progress = new ProgressBar(inflater.getContext());
        progress.setVisibility(View.GONE);
        frame.addView(progress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        return frame;
    }

    @Override
    public void onStart() {
        super.onStart();
        PointCardManager.instance.getRefresher(requireContext()).onRefreshed = this::onRefreshed;
        if (!refreshing) {
            showCard();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        PointCardManager.instance.getRefresher(requireContext()).onRefreshed = null;
    }

    private void showCard() {
        card.setBarcodeNumber(SdkState.getBarcode(requireContext()));
        card.setPointsUsable(SdkState.arePointsUsable(requireContext()));
        ((Listener) requireActivity()).onBarcodeShown();
    }

    private void onRefreshed() {
        refreshing = false;
        progress.setVisibility(View.GONE);
        if (isAdded()) {
            showCard();
        }
    }

    public void resetBarcode() {
        card.setBarcodeNumber(null);
    }

    public void showLoading() {
        progress.setVisibility(View.VISIBLE);
    }

    /** Why the member's points can't be used now (the card's warning). */
    public void showPointsInfo(boolean usable) {
        PointsInfoDialog dialog = new PointsInfoDialog();
        Bundle args = new Bundle();
        args.putBoolean("usable", usable);
        dialog.setArguments(args);
        ((Listener) requireActivity()).showDialog(dialog);
    }

    /** The note on the member's points. */
    public static final class PointsInfoDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(requireContext())
                    .setMessage(requireArguments().getBoolean("usable") ? R.string.rpcsdk_points_usable_message
                            : R.string.rpcsdk_points_unusable_message)
                    .setPositiveButton(R.string.rpcsdk_close, null)
                    .create();
        }
    }
}
