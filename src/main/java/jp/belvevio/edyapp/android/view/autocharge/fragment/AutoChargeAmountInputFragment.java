/*
 * Provides one amount picker, a Spinner with an error view, and wires it into a ValidationGroup.
 * onCreateView creates the group, its low and high AmountValidation instances and the spinner
 * validator. populateAmountSpinner must run after that because it needs getView() and
 * spinnerListener. Selecting an item validates the spinner through the group, which reports to
 * AmountInputCallback. That callback finds this fragment again by id and forwards the outcome to
 * eventListener, the one piece of state kept in saved instance state.
 */
package jp.belvevio.edyapp.android.view.autocharge.fragment;

import app.format.NumberFormatter;

import app.input.validation.ResultListener;
import app.input.validation.ValidationError;
import app.input.validation.ValidationGroup;
import app.input.validation.ValidationStateListener;
import app.input.validation.Validatable;

import inputcheck.AmountValidation;
import indicator.ErrorIndicator;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.view.ValidationErrorView;

public class AutoChargeAmountInputFragment extends Fragment implements Validatable {
    private static final String SAVED_KEY_EVENT_LISTENER = "SAVED_KEY_EVENT_LISTENER";

    public ValidationGroup validationHelper;

    public AmountValidation lowAmountValidation, highAmountValidation;

    public AmountInputCallback amountCallback;

    public AmountConfirmListener eventListener;

    public AmountSpinnerValidator spinnerListener;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Serializable serializable;
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            return;
        }
        serializable = savedInstanceState.getSerializable(SAVED_KEY_EVENT_LISTENER);
        // A null saved value leaves the current eventListener in place. Otherwise the restored
        // copy replaces it, which is why AmountConfirmListener extends Serializable.
        eventListener = serializable != null ? (AmountConfirmListener)serializable : eventListener;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the listener lets onCreate restore it after the fragment is recreated.
        outState.putSerializable(SAVED_KEY_EVENT_LISTENER, eventListener);
    }

    @Override
    public final android.view.View onCreateView(LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
        ValidationGroup validationGroup;

        View root = inflater.inflate(R.layout.fragment_autocharge_amount_input, container, false);
        validationHelper = new ValidationGroup();
        // The callback keeps only the activity and this fragment's id, not the fragment itself,
        // and looks the fragment up on each notification.
        amountCallback = new AmountInputCallback(getActivity(), getId());
        validationHelper.addListener(amountCallback);
        lowAmountValidation = new AmountValidation();
        highAmountValidation = new AmountValidation();
        // Validators are registered in the order low amount, spinner, high amount. isValid later
        // passes one of the two AmountValidation instances to validate.
        validationHelper.addValidator(lowAmountValidation, false);

        Spinner spinner = (Spinner) root.findViewById(R.id.spinner);
        ValidationErrorView errorView = (ValidationErrorView) root.findViewById(R.id.error_spinner);
        SpinnerErrorDisplay errorListener = new SpinnerErrorDisplay(spinner, errorView);
        spinnerListener = new AmountSpinnerValidator(spinner, validationHelper, errorListener);

        validationGroup = validationHelper;
        validationGroup.addValidator(spinnerListener, false);
        validationHelper.addValidator(highAmountValidation, false);

        return root;
    }

    @Override
    public final boolean isValid(boolean notifyError) {
        // Setting confirmed marks the next notification from the group as coming from an explicit
        // check rather than a spinner selection. notifyError true validates highAmountValidation
        // and false validates lowAmountValidation.
        amountCallback.confirmed = true;
        return validationHelper.validate(notifyError ? highAmountValidation : lowAmountValidation);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public final void populateAmountSpinner(boolean addListener, int maxAmount) {
        // -1 is the "not set" entry, then steps of 1,000 up to 10,000 and steps of 5,000 up to maxAmount
        int size = ((maxAmount - 10000) / 5000) + 11;
        ArrayList<Integer> dataSet = new ArrayList<>(size);
        dataSet.add(Integer.valueOf(-1));
        // This loop does not depend on maxAmount, so the ten entries up to 10000 are always
        // present. The second loop adds nothing when maxAmount is below 15000.
        for (int i = 1000; i <= 10000; i += 1000) {
            dataSet.add(Integer.valueOf(i));
        }
        for (int i = 15000; i <= maxAmount; i += 5000) {
            dataSet.add(Integer.valueOf(i));
        }

        // getView() is non-null only after onCreateView has returned, so this method must not be
        // called earlier.
        Spinner spinner = (Spinner) getView().findViewById(R.id.spinner);

        ArrayAdapter<Integer> adapter = new AmountSpinnerAdapter(getActivity(), R.layout.fragment_autocharge_amount_spinner_item, dataSet);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        if (addListener) {
            spinner.setOnItemSelectedListener(spinnerListener);
        } else {
            // With addListener false, the listener is attached only when the posted
            // SpinnerListenerSetter runs on the UI thread, so a selection event delivered before
            // then does not reach the validator.
            spinner.post(new SpinnerListenerSetter(this, spinner));
        }
    }

    public interface AmountConfirmListener extends Serializable {
        void onAmountConfirmed(FragmentActivity activity, boolean isValid, boolean confirmed);
    }

    /**
     * Receives the group's valid and invalid outcomes and turns each into one call on the
     * fragment's eventListener. It holds the activity weakly, so it does not keep a finished
     * screen reachable.
     */
    public static final class AmountInputCallback implements ValidationStateListener {
        public final WeakReference<FragmentActivity> activityRef;

        public final int fragmentId;

        public boolean confirmed = false;

        public AmountInputCallback(FragmentActivity activity, int fragmentId) {
            activityRef = new WeakReference<>(activity);
            this.fragmentId = fragmentId;
        }

        @Override
        public final void onValid() {
            notifyListener(true);
        }

        @Override
        public final void onInvalid() {
            notifyListener(false);
        }

        public final void notifyListener(boolean isValid) {
            try {
                FragmentActivity activity = activityRef.get();
                // Nothing is reported for a collected or finishing activity, and this early return
                // also skips resetting confirmed.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // findFragmentById returns null if no fragment has this id, and a fragment of
                // another type fails the cast. Both end in a RuntimeException that the catch below
                // discards.
                AutoChargeAmountInputFragment fragment = (AutoChargeAmountInputFragment)activity.getSupportFragmentManager().findFragmentById(fragmentId);
                AmountConfirmListener listener = fragment.eventListener;
                if (listener != null) {
                    listener.onAmountConfirmed(activity, isValid, confirmed);
                }

                // Resetting after each notification means only the first outcome after isValid
                // carries confirmed true.
                confirmed = false;
            } catch (RuntimeException ignored) {
            }
        }
    }

    public static final class AmountSpinnerAdapter extends ArrayAdapter<Integer> {
        public AmountSpinnerAdapter(Context context, int resource, List<Integer> objects) {
            super(context, resource, objects);
        }

        @Override
        public final View getView(int position, View convertView, android.view.ViewGroup parent) {
            // The cast requires the item layout to have a TextView at its root, and the drop-down
            // resource likewise.
            TextView view = (TextView) super.getView(position, convertView, parent);
            Integer value = getItem(position);
            // Values of zero or less, in practice the -1 entry, show the not-set text instead of a
            // formatted number.
            if (value.intValue() <= 0) {
                view.setText(R.string.autocharge_amount_not_set);
            } else {
                view.setText(NumberFormatter.formatNumber(value.intValue()));
            }
            return view;
        }
        @Override
        public final View getDropDownView(int position, View convertView, android.view.ViewGroup parent) {
            // The drop-down rows use the same labels as the closed spinner, so both branches must
            // change together.
            TextView view = (TextView) super.getDropDownView(position, convertView, parent);
            Integer value = getItem(position);
            if (value.intValue() <= 0) {
                view.setText(R.string.autocharge_amount_not_set);
            } else {
                view.setText(NumberFormatter.formatNumber(value.intValue()));
            }
            return view;
        }
    }

    public static final class SpinnerErrorDisplay implements ResultListener {
        public final WeakReference<Spinner> spinnerRef;

        public final WeakReference<ValidationErrorView> errorViewRef;

        public SpinnerErrorDisplay(Spinner spinner, ValidationErrorView errorView) {
            spinnerRef = new WeakReference<>(spinner);
            errorViewRef = new WeakReference<>(errorView);
        }

        @Override
        public final void onResult(boolean success, ValidationError error) {
            String errorMessage;
            Spinner spinner = spinnerRef.get();
            ValidationErrorView errorView = errorViewRef.get();
            // Either view may already have been collected, in which case nothing is shown.
            if (spinner == null || errorView == null) {
                return;
            }

            switch (error) {
                case REQUIRED:
                    errorMessage = "金額を設定してください";
                    break;
                default:
                    errorMessage = null;
                    break;
            }

            ErrorIndicator.apply(success, spinner);
            errorView.setErrorMessage(errorMessage);
        }
    }

    public static final class AmountSpinnerValidator implements Validatable, AdapterView.OnItemSelectedListener {
        public final ValidationGroup validator;
        public final ResultListener errorListener;
        public final Spinner spinner;

        public AmountSpinnerValidator(Spinner spinner, ValidationGroup validator, SpinnerErrorDisplay errorListener) {
            this.spinner = spinner;
            this.validator = validator;
            this.errorListener = errorListener;
        }

        @Override
        public final boolean isValid(boolean notifyError) {
            ValidationError error;
            boolean success;
            Integer amount = (Integer)spinner.getSelectedItem();
            // A null selection, as with an empty adapter, and the -1 not-set entry both fail with
            // REQUIRED. Any positive amount passes.
            if (amount == null || amount.intValue() <= 0) {
                success = false;
                error = ValidationError.REQUIRED;
            } else {
                success = true;
                error = ValidationError.NO_ERROR;
            }
            // The result is always computed, but the error view is updated only when notifyError
            // is true.
            if (errorListener != null && notifyError) {
                errorListener.onResult(success, error);
            }
            return success;
        }

        @Override
        public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Every selection runs this validator through the group, so the group's listeners are
            // notified of the new outcome.
            validator.validate(this);
        }

        @Override
        public final void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
