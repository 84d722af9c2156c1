/*
 * Tests Lock, whose calls are all made while holding the lock's own monitor. In the first test, a
 * writer and an upgrading reader both wait while the main thread holds a read lock, and both
 * finish once it is released. In the second, interrupting a waiting reader or writer does not end
 * its wait; each goes on once the lock frees up.
 */
package com.gardaria.jloox;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The graph's read/write lock; its callers hold its monitor.
 */
public class LockTest {
  /** A daemon thread running the body with the lock's monitor, started and left waiting. */
  static Thread waiting(final Lock lock, final Runnable body) throws Exception {
    Thread t = new Thread() {
      public void run() {
        synchronized (lock) {
          body.run();
        }
      }
    };
    t.setDaemon(true);
    t.start();
    // Returns only once the body is blocked inside a lock call with the monitor given up, so the
    // main thread's next step happens while it waits.
    while (t.getState() != Thread.State.WAITING)
      Thread.sleep(5);
    return t;
  }

  @Test
  public void anUpgradeWaitingBesideAWriterGoesOnWhenTheOtherReaderLeaves() throws Exception {
    final Lock lock = new Lock();
    synchronized (lock) {
      lock.readLock();
    }
    Thread writer = waiting(lock, () -> { lock.writeLock(); lock.writeUnlock(); });
    Thread upgrader = waiting(lock, () -> { lock.readLock(); lock.upgrade(); lock.writeUnlock(); });
    synchronized (lock) {
      lock.readUnlock();
    }
    upgrader.join(5000);
    writer.join(5000);
    assertFalse(upgrader.isAlive() || writer.isAlive());
  }

  @Test
  public void anInterruptedWaitGoesOnWaitingForTheLock() throws Exception {
    final Lock lock = new Lock();
    final boolean[] held = new boolean[2];
    synchronized (lock) {
      lock.writeLock();
    }
    Thread reader = waiting(lock, () -> { lock.readLock(); held[0] = true; lock.readUnlock(); });
    reader.interrupt();
    // After the interrupt the reader is still waiting and has not taken the lock. Taking a read
    // lock below, while releasing the write lock, lets it finish and makes the next writer wait.
    reader.join(200);
    assertTrue(reader.isAlive() && !held[0]);
    synchronized (lock) {
      lock.writeUnlock();
      lock.readLock();
    }
    reader.join(5000);
    Thread writer = waiting(lock, () -> { lock.writeLock(); held[1] = true; lock.writeUnlock(); });
    writer.interrupt();
    writer.join(200);
    assertTrue(writer.isAlive() && !held[1]);
    synchronized (lock) {
      lock.readUnlock();
    }
    writer.join(5000);
    assertTrue(held[0] && held[1]);
  }
}
