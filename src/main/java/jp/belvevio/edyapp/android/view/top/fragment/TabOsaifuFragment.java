/*
 * Chooses which child fragment fills the Osaifu tab's container. The choice is made when the
 * fragment attaches. Without the FeliCa app it shows BlankTabFragment. With no active entries in
 * ApplicationShareInfo it shows ButtonFragment, and otherwise TabOsaifuIssuedFragment. Each child
 * is added under a fixed tag.
 */
package jp.belvevio.edyapp.android.view.top.fragment;

import app.charge.NfcUtils;

import app.settings.BlankTabFragment;
import app.settings.TabOsaifuIssuedFragment;
import app.settings.ButtonFragment;

import app.edy.errors.ApplicationShareInfo;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jp.belvevio.edyapp.R;

public class TabOsaifuFragment extends Fragment {

    @Override
    public final View onCreateView(
            final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tab_osaifu, container, false);
    }

    @Override
    public final void onAttach(final Context context) {
        super.onAttach(context);

        Fragment fragment;
        String tag;
        // The FeliCa app check comes first, so the active list is only consulted when that app is
        // installed.
        if (!NfcUtils.isFelicaAppInstalled(getContext())) {
            fragment = new BlankTabFragment();
            tag = "TabOsaifuDoesntSupportFragment";
        } else {
            // An empty active list means nothing has been issued yet, so the button fragment is
            // shown instead of the issued view.
            if (ApplicationShareInfo.getInstance().listActive().isEmpty()) {
                fragment = new ButtonFragment();
                tag = "TabOsaifuNotIssuedFragment";
            } else {
                fragment = new TabOsaifuIssuedFragment();
                tag = "TabOsaifuIssuedFragment";
            }
        }

        // replace removes whatever fragment is already in the container, so attaching again swaps
        // the child instead of stacking another one.
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.osaifu_button_fragment_container, fragment, tag);
        // Committing while allowing state loss avoids an exception after state has been saved, but
        // the change may then be lost on restore.
        transaction.commitAllowingStateLoss();
    }
}
