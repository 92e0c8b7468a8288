/*
 * Abstract coroutine dispatcher type that also implements Delay.
 */
package app.mainthread

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Delay

abstract class HandlerDispatcher : CoroutineDispatcher(), Delay
