/*
 * Creates a new BillingManager per call through create, newManager or createManager, and exposes
 * one shared factory instance.
 */
package unnamed;

public final class BillingManagerFactory implements ObjectFactory
{
    /*
     * Factory
     */
    @Override
    public Object create()
    {
        // Returns Object for the ObjectFactory contract, so callers must cast the result to
        // BillingManager.
        return newManager();
    }

    public BillingManager newManager()
    {
        return createManager();
    }

    /*
     * Static factory
     */
    public static BillingManager createManager()
    {
        return new BillingManager();
    }

    /*
     * Singleton
     */
    private static final BillingManagerFactory INSTANCE = new BillingManagerFactory();

    public static BillingManagerFactory getInstance()
    {
        return INSTANCE;
    }
}
