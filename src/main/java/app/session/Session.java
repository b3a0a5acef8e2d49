package app.session;

/**
 * A chip or card session that runs as a queued task: start queues it and says whether it was
 * accepted (TaskQueue.QueuedTask.start gives the implementation).
 */
public interface Session {

    boolean start();
}
