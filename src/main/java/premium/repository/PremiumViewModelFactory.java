/*
 * Lets a ViewModelProvider build PremiumInfoViewModel, whose constructor needs the application and
 * a BillingViewModel that a default factory cannot supply.
 */
package premium.repository;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.billing.BillingViewModel;

/**
 * Creates the premium info screen's view model with the activity's billing view model.
 */
public class PremiumViewModelFactory implements ViewModelProvider.Factory {

    private final Application application;
    private final BillingViewModel billingViewModel;

    public PremiumViewModelFactory(@NonNull Application application, @NonNull BillingViewModel billingViewModel) {
        this.application = application;
        this.billingViewModel = billingViewModel;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // The requested class is not read: the result is always a new PremiumInfoViewModel cast to
        // T, built with the stored application and billing view model.
        return (T) new PremiumInfoViewModel(application, billingViewModel);
    }
}
