/*
 * Returns the same fixed integer on every call and holds no state.
 */
package app.share

// Supplies PendingIntent.FLAG_MUTABLE.
internal object MutableFlagSupplier : Function0<Int> {
    override fun invoke(): Int {
        return 33554432
    }
}
