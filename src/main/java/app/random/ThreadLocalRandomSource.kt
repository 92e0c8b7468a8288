/*
 * Supplies the calling thread's ThreadLocalRandom as the Random that d returns.
 */
package app.random

import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadLocalRandomSource : z5.a_2() {
    override fun d(): Random {
        return ThreadLocalRandom.current()
    }
}
