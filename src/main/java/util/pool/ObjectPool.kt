/*
 * Keeps a fixed-capacity stack of reusable instances in an array. release pushes an instance on
 * top, and acquire pops the one most recently released, so the pool works last-in first-out. Only
 * the first size slots hold instances.
 */
package util.pool

/**
 * An object pool that allows for the reuse of objects to reduce allocations and improve performance.
 *
 * @param maxSize The maximum number of objects to store in the pool.
 */
class ObjectPool<T : Any>(maxSize: Int) : Pool<T> {

    /**
     * Slots 0 until size hold pooled objects, and the slots after them are null.
     */
    private val items: Array<Any?>
    private var size: Int = 0

    init {
        require(maxSize > 0) { "The max pool size must be > 0" }
        items = arrayOfNulls(maxSize)
    }

    /**
     * Compares by identity (===) and scans linearly, so each release costs O(size).
     */
    private fun contains(instance: Any?): Boolean {
        for (i in 0 until size) {
            if (items[i] === instance) return true
        }
        return false
    }

    /**
     * Releases an object back into the pool.
     *
     * @param instance The object to release.
     * @return True if the object was successfully released, false otherwise.
     * @throws IllegalStateException if the object is already in the pool.
     */
    override fun release(instance: T): Boolean {
        // Runs before the capacity check, so releasing a duplicate throws even when the pool is
        // full.
        check(!contains(instance)) { "Already in the pool!" }
        // With maxSize 2, the third distinct release returns false and the caller keeps that
        // instance.
        if (size < items.size) {
            items[size] = instance
            size++
            return true
        }
        return false
    }

    /**
     * Acquires an object from the pool.
     *
     * @return An object from the pool, or null if the pool is empty.
     */
    @Suppress("UNCHECKED_CAST")
    override fun acquire(): T? {
        return if (size > 0) {
            size--
            val item = items[size] as T
            // Clears the slot so the pool no longer holds a reference to the instance it handed
            // out.
            items[size] = null
            item
        } else {
            null
        }
    }
}
