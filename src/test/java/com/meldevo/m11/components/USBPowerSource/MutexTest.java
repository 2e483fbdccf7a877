/*
 * Checks that Mutex is re-entrant: the holder may lock it twice, and another thread gets it only
 * after as many unlocks as locks.
 */
package com.meldevo.m11.components.USBPowerSource;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class MutexTest {

    @Test
    void nestedUnlockKeepsTheOuterHoldersLock() throws Exception {
        Mutex lock = new Mutex();
        lock.lock();
        lock.lock();
        lock.unlock();
        assertTrue(lock.checkCurrentOwner(Thread.currentThread()), "a nested unlock freed the outer lock");

        boolean[] got = new boolean[1];
        Thread other = new Thread(() -> { lock.lock(); got[0] = true; lock.unlock(); });
        other.start();
        // 300 ms is enough to see the other thread blocked while one lock is still held. The later
        // join then waits for that thread to get through.
        other.join(300);
        assertFalse(got[0], "another thread took a held lock");

        lock.unlock();
        other.join(2000);
        assertTrue(got[0], "the last unlock did not free the lock");
    }
}
