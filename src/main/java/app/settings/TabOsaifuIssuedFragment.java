/*
 * Shows the issued tab. onCreateView inflates the layout and binds the root and nine child views
 * into OsaifuIssuedBinding. onViewCreated fills the views through refreshContent and installs the
 * seven OsaifuIssued click listeners, and onStart calls refreshContent again. refreshContent shows
 * the stored auto-charge flag as ON or OFF, posts a ScrollToPageRunnable with the first active
 * entry's record index, and loads up to two images named in a remote config value. The listeners
 * route taps back to the host activity through IssuedTabActions, so that activity must implement
 * it.
 */
package app.settings;

import entry.AppEntry;
import app.charge.AppPrefs;
import app.config2.RemoteConfigAppCloseJson;
import app.config2.NoticeKey;
import app.databinding.OsaifuIssuedBinding;
import app.edy.errors.ApplicationShareInfo;
import image.ImageLoader;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import jp.belvevio.edyapp.android.common.view.CustomCountingTextView;

public class TabOsaifuIssuedFragment extends Fragment {
    /**
     * Index of the entry taken from listActive() in refreshContent.
     */
    public static final int initialIndex = 0;
    /**
     * Set in onCreateView and null before that, so refreshContent and onViewCreated depend on it
     * having run.
     */
    public OsaifuIssuedBinding binding;

    /**
     * The host activity must implement this, because each listener casts getActivity() to it when
     * its delayed runnable runs.
     */
    public interface IssuedTabActions {
        void openBalance();

        void openCharge();

        void openEdyHistory();

        void openLicense();

        void openSend();

        void openSettings();

        void openTopUp();
    }

    public final void refreshContent() {
        AppPrefs prefs = AppPrefs.getInstance(getContext());
        // The manipulator's read result is cast to Boolean and unboxed.
        boolean autoCharge = (Boolean) AppPrefs.PrefKey.AUTO_CHARGE_FLAG.getManipulator().read(prefs);
        this.binding.autoChargeButton.setText(autoCharge ? "ON" : "OFF");

        // Skipped while the fragment has no view. listActive() must hold at least one entry, or
        // get(0) throws. The runnable is posted to pointCountText's queue, so the count is set on
        // a later pass rather than here.
        if (getView() != null) {
            this.binding.pointCountText.post(new ScrollToPageRunnable(this, ((AppEntry) ApplicationShareInfo.getInstance().listActive().get(initialIndex)).details.recordIndex));
        }

        // Both images come from one remote config JSON value; a null or empty image string leaves
        // the matching view unchanged.
        String valueAsString = NoticeKey.APP_CLOSE_NOTIFICATION.getValueAsString();
        RemoteConfigAppCloseJson appClose = RemoteConfigAppCloseJson.Companion.fromJson(valueAsString);
        String primaryImage = appClose.getOsaifuAboveImage();
        if (primaryImage != null && !primaryImage.isEmpty()) {
            Context context = requireContext();
            // requireContext throws if the fragment is not attached, unlike the getContext call at
            // the top of this method.
            ImageLoader.Companion.with(context).load(primaryImage).into(this.binding.gemView);
        }
        String secondaryImage = appClose.getOsaifuUnderImage();
        if (secondaryImage != null && !secondaryImage.isEmpty()) {
            Context context = requireContext();
            ImageLoader.Companion.with(context).load(secondaryImage).into(this.binding.goldView);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(2131493013, container, false);
        // Before each lookup, id is set to the id being looked up, so if one view is missing the
        // exception names exactly that resource.
        int id = 2131296377;
        LinearLayout tutorialArea = (LinearLayout) rootView.findViewById(2131296377);
        if (tutorialArea != null) {
            id = 2131296378;
            TextView autoChargeButton = (TextView) rootView.findViewById(2131296378);
            if (autoChargeButton != null) {
                id = 2131296382;
                CustomCountingTextView pointCountText = (CustomCountingTextView) rootView.findViewById(2131296382);
                if (pointCountText != null) {
                    id = 2131296529;
                    LinearLayout balanceContainer = (LinearLayout) rootView.findViewById(2131296529);
                    if (balanceContainer != null) {
                        id = 2131296530;
                        Button sendButton = (Button) rootView.findViewById(2131296530);
                        if (sendButton != null) {
                            id = 2131296571;
                            ImageView contentView = (ImageView) rootView.findViewById(2131296571);
                            if (contentView != null) {
                                id = 2131296686;
                                Button chargeButton = (Button) rootView.findViewById(2131296686);
                                if (chargeButton != null) {
                                    id = 2131297106;
                                    ImageView gemView = (ImageView) rootView.findViewById(2131297106);
                                    if (gemView != null) {
                                        id = 2131297109;
                                        ImageView goldView = (ImageView) rootView.findViewById(2131297109);
                                        if (goldView != null) {
                                            id = 2131297159;
                                            Button detailsButton = (Button) rootView.findViewById(2131297159);
                                            if (detailsButton != null) {
                                                id = 2131297217;
                                                ImageButton settingsButton = (ImageButton) rootView.findViewById(2131297217);
                                                if (settingsButton != null) {
                                                    // The cast requires the layout's root to be a
                                                    // FrameLayout.
                                                    FrameLayout rootContainer = (FrameLayout) rootView;
                                                    this.binding = new OsaifuIssuedBinding(rootContainer, tutorialArea, autoChargeButton, pointCountText, sendButton, chargeButton, gemView, goldView, detailsButton, settingsButton);
                                                    return rootContainer;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returns null; id then holds the last id tried.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    @Override
    public final void onStart() {
        // Refreshing on every start shows values that changed while the fragment was stopped.
        super.onStart();
        refreshContent();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On first display refreshContent runs here and again from onStart.
        refreshContent();
        // Mapping of view to action: tutorialArea to openCharge, settingsButton to openEdyHistory,
        // chargeButton to openSend, detailsButton to openSettings, sendButton to openBalance,
        // gemView to openLicense, goldView to openTopUp.
        this.binding.tutorialArea.setOnClickListener(new OsaifuIssuedFirstClickListener(this));
        this.binding.settingsButton.setOnClickListener(new OsaifuIssuedSecondClickListener(this));
        this.binding.chargeButton.setOnClickListener(new OsaifuIssuedThirdClickListener(this));
        this.binding.detailsButton.setOnClickListener(new OsaifuIssuedFourthClickListener(this));
        this.binding.sendButton.setOnClickListener(new OsaifuIssuedFifthClickListener(this));
        this.binding.gemView.setOnClickListener(new OsaifuIssuedSixthClickListener(this));
        this.binding.goldView.setOnClickListener(new OsaifuIssuedSeventhClickListener(this));
    }
}
