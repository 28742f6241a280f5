package unnamed;

import android.content.Context;

/**
 * Factory over providers. Each b() call builds a new ActivationPresenter.
 */
public final class ActivationPresenterFactory implements axm {
    private bbq<Context> context;
    private bbq<BillingManager> billing;
    private bbq<LauncherNavigator> statistics;

    @Override
    public Object b() {
        return create();
    }

    public ActivationPresenter create() {
        return create(context, billing, statistics);
    }

    /**
     * Reads each provider once per presenter built.
     */
    public static ActivationPresenter create(bbq<Context> context, bbq<BillingManager> billing,
                                             bbq<LauncherNavigator> statistics) {
        return new ActivationPresenter(context.b(), billing.b(), statistics.b());
    }

    public static ActivationPresenter create(Context context, BillingManager billing,
                                                          LauncherNavigator statistics) {
        return new ActivationPresenter(context, billing, statistics);
    }
}
