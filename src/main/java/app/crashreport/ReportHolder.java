/*
 * A final class that implements ReportSource and holds one empty nested Marker class.
 */
package app.crashreport;

public final class ReportHolder implements ReportSource {

    public static final class Marker {}
}
