package vb;

/**
 * A screen that keeps a {@link Presenter} for its running work: the presenter is set when the work
 * starts and read back when its result arrives.
 */
public interface PresenterOwner {

    Presenter getPresenter();

    void setPresenter(Presenter presenter);
}
