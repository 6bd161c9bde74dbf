/*
 * Checks a bounded pool through acquire and release. An empty pool acquires null, and released
 * objects come back last in, first out. Once the pool is full, release returns false and keeps
 * what it already holds, and releasing one object twice throws IllegalStateException.
 */
package com.fenrotia.chempuz;

import static org.junit.Assert.*;

import org.junit.Test;

import util.pool.ObjectPool;

public class ObjectPoolTest {

    @Test
    public void releasedObjectsAreAcquiredAgainLastInFirstOut() {
        ObjectPool<Object> pool = new ObjectPool<>(2);
        Object a = new Object(), b = new Object();
        assertNull(pool.acquire());
        assertTrue(pool.release(a));
        assertTrue(pool.release(b));
        assertSame(b, pool.acquire());
        assertSame(a, pool.acquire());
        assertNull(pool.acquire());
    }

    @Test
    public void aFullPoolTakesNoMore() {
        ObjectPool<Object> pool = new ObjectPool<>(1);
        Object a = new Object();
        assertTrue(pool.release(a));
        // Capacity 1 is already taken by a, so the second object is refused and a stays.
        assertFalse(pool.release(new Object()));
        assertSame(a, pool.acquire());
    }

    @Test(expected = IllegalStateException.class)
    public void releasingOneObjectTwiceFails() {
        ObjectPool<Object> pool = new ObjectPool<>(2);
        Object a = new Object();
        pool.release(a);
        pool.release(a);
    }
}
