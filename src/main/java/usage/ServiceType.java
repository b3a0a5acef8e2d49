package usage;

/** Kind of service a usage-detail request is about (app.model3.UsageDetailRequest starts at BUSINESS). */
public enum ServiceType {
    BUSINESS
}
