package unnamed;

import android.content.Context;

/**
 * Factory over providers. Each create() builds a new ServerLoginPresenterImpl and calls every
 * provider's b() once.
 */
public final class ServerLoginPresenterFactory implements axm {
    private final bbq<Context> context;
    private final bbq<ServerLoginView> pagesSource;
    private final bbq<AuthRequests> licenceApi;
    private final bbq<BillingManager> billing;
    private final bbq<LauncherNavigator> statistics;

    @Override
    public Object b() {
        return create();
    }

    public ServerLoginPresenterFactory(bbq<Context> context, bbq<ServerLoginView> pagesSource,
                                        bbq<AuthRequests> licenceApi, bbq<BillingManager> billing, bbq<LauncherNavigator> statistics) {
        this.context = context;
        this.pagesSource = pagesSource;
        this.licenceApi = licenceApi;
        this.billing = billing;
        this.statistics = statistics;
    }

    public ServerLoginPresenterImpl create() {
        return create(context, pagesSource, licenceApi, billing, statistics);
    }

    /**
     * Reads every provider immediately for a single presenter.
     */
    public static ServerLoginPresenterImpl create(bbq<Context> context, bbq<ServerLoginView> pagesSource,
                                                   bbq<AuthRequests> licenceApi, bbq<BillingManager> billing,
                                                   bbq<LauncherNavigator> statistics) {
        return new ServerLoginPresenterImpl(context.b(), pagesSource.b(), licenceApi.b(), billing.b(), statistics.b());
    }

    /**
     * Stores the providers only, so they are read later on each create().
     */
    public static ServerLoginPresenterFactory createProvider(bbq<Context> context, bbq<ServerLoginView> pagesSource,
                                                              bbq<AuthRequests> licenceApi, bbq<BillingManager> billing,
                                                              bbq<LauncherNavigator> statistics) {
        return new ServerLoginPresenterFactory(context, pagesSource, licenceApi, billing, statistics);
    }
}
