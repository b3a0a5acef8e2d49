package app.crashreport;

/**
 * A source of crash reports, with no members of its own. Written for the project: the first
 * commit's ReportHolder implements it and adds none.
 */
public interface ReportSource {
}
