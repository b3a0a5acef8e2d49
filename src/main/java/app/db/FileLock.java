/*
 * Pairs a lock-file path with one in-process ReentrantLock, shared by every FileLock built for the
 * same absolute path. The constructor only finds or creates that lock and does not acquire it;
 * release closes the channel, if one is set, and then unlocks.
 */
package app.db;

import java.io.File;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import jp.belvevio.edyapp.android.common.util.StringUtil;

public final class FileLock {
    // One in-process lock per lock-file path.
    public static final HashMap lockRegistry = new HashMap();
    public FileChannel channel;
    public final File lockFile;
    public final Lock lock;
    public final boolean shared;

    public FileLock(String name, File directory, boolean shared) {
        // For example, name "db" in directory d gives d/db.lck, and the registry is keyed by that
        // file's absolute path.
        this.lockFile = new File(directory, StringUtil.concat(name, ".lck"));
        String absolutePath = this.lockFile.getAbsolutePath();
        HashMap hashMap = lockRegistry;
        Lock lock = null;
        synchronized (hashMap) {
            Lock pathLock = (Lock) hashMap.get(absolutePath);
            if (pathLock == null) {
                pathLock = new ReentrantLock();
                hashMap.put(absolutePath, pathLock);
            }
            lock = pathLock;
        }
        this.lock = lock;
        this.shared = shared;
    }

    public final void release() {
        FileChannel fileChannel = this.channel;
        if (fileChannel != null) {
            try {
                fileChannel.close();
            } catch (IOException e) {
            }
        }
        // unlock throws IllegalMonitorStateException unless the calling thread holds the lock, so
        // release must follow a lock taken on the same thread.
        this.lock.unlock();
    }
}
