/*
 * Checks that SimpleFileLock refuses to lock while the thread is interrupted and locks normally
 * once the flag is cleared. It also checks that write and read round-trip text.
 */
package com.cs.bd.function.sdk.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

public class SimpleFileLockTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void lockIsTakenAgainAfterAnInterruptedWait() throws Exception {
        SimpleFileLock lock = SimpleFileLock.get(new File(folder.getRoot(), "locker/display.lock"));
        Thread.currentThread().interrupt();
        assertFalse(lock.lock());
        // Clears the flag in case lock left it set, so the second attempt starts uninterrupted.
        Thread.interrupted();

        assertTrue(lock.lock());
        lock.write("held");
        assertEquals("held", lock.read());
        lock.close();
    }
}
