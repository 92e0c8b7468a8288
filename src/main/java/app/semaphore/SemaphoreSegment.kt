/*
 * A linked segment that holds an atomic array of slots; fillSlot writes a new slot at the given
 * index and then runs cleanPrev.
 */
package app.semaphore

import java.util.concurrent.atomic.AtomicReferenceArray

import app.concurrent.ClientConnection
import app.coroutines.Waiter

internal class  SemaphoreSegment(id: Long, prev: SemaphoreSegment?, pointers: Int) :
    ClientConnection<SemaphoreSegment>(id, prev, pointers) {
    val segments = AtomicReferenceArray<Any>(segmentSize)

    /**
     * Equals the array length, so valid indexes run from 0 until segmentSize.
     */
    override val size: Int
        get() = segmentSize

    override fun fillSlot(index: Int, waiter: Waiter) {
        segments.set(index, createSlot())
        cleanPrev()
    }
    override fun toString() = "SemaphoreSegment[id=$id, hashCode=${hashCode()}]"
}
