package vb;

/**
 * The object a screen hands its running work to, so that the work outlives a recreation of the
 * screen (PresenterOwner keeps it).
 */
public interface Presenter {
}
