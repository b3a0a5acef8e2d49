/*
 * Runs tasks one at a time through a single shared FIFO. start enqueues a task and tries it at
 * once only if the queue was empty; finish removes the head and tries the next. A head whose
 * canRun returns false is reset, notified, polled and followed by the next. canRun is only called
 * on the head, and start and finish lock the singleton while touching the queue.
 */
package app.util;

import java.util.ArrayDeque;

public final class TaskQueue {

    public static TaskQueue instance;

    public final ArrayDeque queue = new ArrayDeque();

    /**
     * Lazy singleton creation; synchronizing on the class stops two threads from creating separate
     * instances.
     */
    public static synchronized TaskQueue getInstance() {
        TaskQueue current = instance;
        if (current == null) {
            TaskQueue created = new TaskQueue();
            instance = created;
            return created;
        }
        return current;
    }

    // A task that does not start is dropped and the next queued task is tried
    public static void advanceQueue(QueuedTask task) {
        // Returning true from canRun leaves the task at the head until its own finish polls it.
        if (!task.canRun()) {
            task.running = false;
            task.onSkipped();

            TaskQueue taskQueue = getInstance();
            ArrayDeque queue = taskQueue.queue;
            // Polls the head on the assumption that task is the head. The recursion goes on until
            // some task can run or the queue is empty.
            queue.poll();

            if (!queue.isEmpty()) {
                QueuedTask next = (QueuedTask) queue.peek();
                if (next != null) {
                    advanceQueue(next);
                }
            }
        }
    }

    public abstract static class QueuedTask {
        public boolean running = false;

        public abstract void onSkipped();

        public abstract boolean canRun();

        public final boolean start() {
            // A task that is running or already waiting returns false, so it is never queued
            // twice.
            if (running) {
                return false;
            }
            running = true;

            TaskQueue taskQueue = TaskQueue.getInstance();
            synchronized (taskQueue) {
                // Only a task that enters an empty queue is tried immediately; otherwise it waits
                // for the tasks ahead of it to finish.
                if (taskQueue.queue.isEmpty()) {
                    boolean added = taskQueue.queue.offer(this);
                    if (added) {
                        TaskQueue.advanceQueue(this);
                    }
                    return added;
                } else {
                    return taskQueue.queue.offer(this);
                }
            }
        }

        public final void finish() {
            // Calling finish on a task that is not running does nothing. Otherwise it polls
            // whatever is at the head, so it relies on this task being the head.
            if (running) {
                running = false;
                TaskQueue taskQueue = TaskQueue.getInstance();
                synchronized (taskQueue) {
                    ArrayDeque queue = taskQueue.queue;
                    queue.poll();

                    if (!queue.isEmpty()) {
                        QueuedTask next = (QueuedTask) queue.peek();
                        if (next != null) {
                            TaskQueue.advanceQueue(next);
                        }
                    }
                }
            }
        }
    }
}
