package app.live;

/**
 * An account that a third-party sign-in (Facebook or Google) handed back. The service id is the
 * account's id at that service.
 */
public abstract class LoginInfo {
    private final String serviceId;

    protected LoginInfo(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getServiceId() {
        return serviceId;
    }
}
