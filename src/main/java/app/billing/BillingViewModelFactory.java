/*
 * Creates BillingViewModel instances from the billing settings given to its constructor, so
 * ViewModelProvider can build a view model that needs arguments.
 */
package app.billing;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class BillingViewModelFactory implements ViewModelProvider.Factory 
{
    private final Application application;

    private final int mode;

    // Custom data about purchase:
    private final RequestFactory requestFactory;

    // Custom data to receive in result of purchase:
    private final ResultFactory resultFactory;

    // Local cached data...
    private final PurchaseCache store;

    public BillingViewModelFactory(Application application,
            int mode, RequestFactory requestFactory, ResultFactory resultFactory, PurchaseCache store) 
    {
        this.application = application;
        this.mode = mode;
        this.requestFactory = requestFactory;
        this.resultFactory = resultFactory;
        this.store = store;
    }

    @Override
    @NonNull
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) 
    {
        // The requested class is ignored and the cast is unchecked, so callers must ask for
        // BillingViewModel. Each call passes the same settings, and the constructor passes them on
        // to RecentItem.initialize.
        return (T) new BillingViewModel(application, mode, requestFactory, resultFactory, store);
    }
}
