/*
 * Creates ServerLoginPresenterImpl for dependency injection from five providers: context, view,
 * licence API, billing and statistics. The instance form keeps the providers and delegates to the
 * static create, while createProvider wraps a given set of providers in a new factory.
 */
package unnamed;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Factory over providers. Each create() builds a new ServerLoginPresenterImpl and calls every
 * provider's get() once.
 */
public final class ServerLoginPresenterFactory implements Factory {
    private final Provider<Context> context;
    private final Provider<ServerLoginView> view;
    private final Provider<AuthRequests> licenceApi;
    private final Provider<BillingManager> billing;
    private final Provider<LauncherNavigator> statistics;

    @Override
    public Object get() {
        // Returns a new presenter on every call and never a cached one.
        return create();
    }

    public ServerLoginPresenterFactory(Provider<Context> context, Provider<ServerLoginView> view,
                                        Provider<AuthRequests> licenceApi, Provider<BillingManager> billing, Provider<LauncherNavigator> statistics) {
        this.context = context;
        this.view = view;
        this.licenceApi = licenceApi;
        this.billing = billing;
        this.statistics = statistics;
    }

    public ServerLoginPresenterImpl create() {
        return create(context, view, licenceApi, billing, statistics);
    }

    public static ServerLoginPresenterImpl create(Provider<Context> context, Provider<ServerLoginView> view,
                                                   Provider<AuthRequests> licenceApi, Provider<BillingManager> billing,
                                                   Provider<LauncherNavigator> statistics) {
        // Arguments are passed in constructor order; the statistics provider supplies the
        // LauncherNavigator used for event logging.
        return new ServerLoginPresenterImpl(context.get(), view.get(), licenceApi.get(), billing.get(), statistics.get());
    }

    public static ServerLoginPresenterFactory createProvider(Provider<Context> context, Provider<ServerLoginView> view,
                                                              Provider<AuthRequests> licenceApi, Provider<BillingManager> billing,
                                                              Provider<LauncherNavigator> statistics) {
        // Only stores the providers; nothing is read from them until get() or create() runs.
        return new ServerLoginPresenterFactory(context, view, licenceApi, billing, statistics);
    }
}
