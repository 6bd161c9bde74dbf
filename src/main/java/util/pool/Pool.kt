package util.pool

/**
 * A pool of reusable objects.
 */
interface Pool<T> {

    /** Takes an object out of the pool, or null if the pool is empty. */
    fun acquire(): T?

    /** Puts an object back; false if the pool is full. */
    fun release(instance: T): Boolean
}
