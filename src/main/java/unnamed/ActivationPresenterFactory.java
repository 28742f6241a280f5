/*
 * Builds ActivationPresenter instances for dependency injection, either by reading a value from
 * each provider or from instances that are already resolved. get() and create() both go through
 * the provider overload.
 */
package unnamed;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Factory over providers. Each get() call builds a new ActivationPresenter.
 */
public final class ActivationPresenterFactory implements Factory {
    private Provider<Context> context;
    private Provider<BillingManager> billing;
    private Provider<LauncherNavigator> statistics;

    @Override
    public Object get() {
        return create();
    }

    public ActivationPresenter create() {
        return create(context, billing, statistics);
    }

    public static ActivationPresenter create(Provider<Context> context, Provider<BillingManager> billing,
                                             Provider<LauncherNavigator> statistics) {
        // Each call reads every provider once and passes the values in constructor order.
        return new ActivationPresenter(context.get(), billing.get(), statistics.get());
    }

    public static ActivationPresenter create(Context context, BillingManager billing,
                                                          LauncherNavigator statistics) {
        return new ActivationPresenter(context, billing, statistics);
    }
}
