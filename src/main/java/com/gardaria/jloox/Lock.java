package com.gardaria.jloox;

import java.io.Serializable;

/**
 * This class implements a read/write lock on the shape collection and holds
 * methods to upgrade or downgrade the graph locks
 */
final class Lock implements Serializable {
  /**
   * wait() and notifyAll() below need this object's monitor, so callers must hold it, for example by
   * synchronizing on the Lock.
   */
  private static final String BAD_LOCK_STATE = "graph lock failure";

  private transient int _num_readers = 0;
  private transient int _num_writers = 0;
  private transient Thread _curr_writer = null;

  /**
   * Downgrade from holding the write lock to holding the read lock.
   */
  public final void downgrade() {
    // Order matters: writeUnlock throws while there are readers, so the read lock is taken only
    // after the write lock is released.
    writeUnlock();
    readLock();
  }

  /**
   * Get the read lock
   */
  public final void readLock() {
    // Loop as long as there is a current writer, or previous writers' locks.
    // There can be reentrant requests for the read lock from the same writer
    Thread requester = Thread.currentThread();

    // The writing thread may take the read lock reentrantly. An interrupted wait goes on waiting,
    // so the method returns only with the lock.
    while ((_curr_writer != null) && (_curr_writer != requester)) {
      try {
        wait();
      } catch (InterruptedException e) {
        // Non-Recoverable
      }
    }

    _num_readers++;
  }

  /**
   * Release the read lock.
   */
  public final void readUnlock() {
    // Releasing more read locks than were taken throws.
    if (_num_readers <= 0)
      throw new IllegalMonitorStateException(BAD_LOCK_STATE);

    _num_readers--;
    notifyAll();
  }

  /**
   * Upgrade from holding read lock to holding write lock.
   */
  public final void upgrade() {
    // Loop as long as the number of readers is greater than one. The currentThread
    // already spawned one request.
    while (_num_readers > 1) {
      try {
        wait();
      } catch (InterruptedException e) {
        // Non-Recoverable
      }
    }

    readUnlock();
    writeLock();
  }

  /**
   * Safety check to check that we hold the write lock.
   */
  public final void verifyWrite() {
    Thread requester = Thread.currentThread();

    if (requester != _curr_writer) {
      throw new IllegalMonitorStateException(BAD_LOCK_STATE);
    }
  }

  /**
   * Get the write lock
   */
  public final void writeLock() {
    Thread requester = Thread.currentThread();

    // Loop as long as there are read locks, or current/previous writers' locks.
    // There can be reentrant requests for the write lock from the same writer
    while ((_num_readers > 0)
        || ((_curr_writer != null) && (_curr_writer != requester))) {
      try {
        wait();
      } catch (InterruptedException e) {
        // Non-Recoverable
      }
    }

    _curr_writer = requester;
    _num_writers++;
  }

  /**
   * Release the Write lock
   */
  public final void writeUnlock() {
    if ((_num_readers > 0) || (_curr_writer == null))
      throw new IllegalMonitorStateException(BAD_LOCK_STATE);

    _num_writers--;

    // Only the final nested release clears the writer and wakes the waiters.
    if (_num_writers == 0) {
      _curr_writer = null;
      notifyAll();
    }
  }
}
