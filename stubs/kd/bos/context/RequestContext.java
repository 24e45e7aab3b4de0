// Stand-in for the host platform's kd.bos.context.RequestContext: tenant, account and user from system properties.
package kd.bos.context;

public class RequestContext {

    private static final RequestContext CONTEXT = new RequestContext();

    public static RequestContext get() {
        return CONTEXT;
    }

    public String getTenantId() {
        return System.getProperty("kd.bos.tenantId", "tenant");
    }

    public String getAccountId() {
        return System.getProperty("kd.bos.accountId", "account");
    }

    public long getUserId() {
        return Long.getLong("kd.bos.userId", 1L);
    }
}
