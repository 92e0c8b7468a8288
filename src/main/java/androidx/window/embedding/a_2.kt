/*
 * Routes many unrelated callback interfaces through one class. The integer tag a picks which
 * branch runs, and b is cast to the type that branch expects. test sends predicate checks to
 * EmbeddingAdapter, a handles one-argument replies, d forwards a message and its reply to static
 * handlers, and onSuccess calls b as a function. Every branch casts without checking, so the tag
 * must match the type stored in b.
 */
package androidx.window.embedding

import android.app.Activity
import android.util.Log
import android.util.Pair

import androidx.constraintlayout.core.state.c_2
import androidx.window.extensions.core.util.function.Predicate

import f5.k0_2
import f5.l0_2
import f5.m0_2
import f5.o0_2
import f5.p0_2
import f5.v0_2

import io.flutter.embedding.android.m_2
import io.flutter.embedding.android.r_2
import io.flutter.plugins.webviewflutter.k_2

import org.json.JSONException
import org.json.JSONObject

import w5.l_2

import y1.f_2

// Shared callback whose behaviour is selected by [a]; [b] holds the wrapped target.
class a_2(@JvmField val b: Any?, @JvmField val a: Int) : Predicate<Any?>, f_2, a5.d_2.a_2, b5.b.d_2, k0_2.k0_3, b5.b.c_2 {
    override fun test(t: Any?): Boolean {
        return when (a) {
            // Tag 0 reads b as a split-pair rule and t as a pair; any other tag reads b as a
            // placeholder rule and t as an activity.
            0 -> EmbeddingAdapter.b(b as SplitPairRule, t as Pair<*, *>)
            else -> EmbeddingAdapter.i(b as SplitPlaceholderRule, t as Activity)
        }
    }

    override fun a(obj: Any?) {
        when (a) {
            // Tag 4 unwraps a nested a_2 and passes its target with the reply's handled flag; a
            // null reply gives false.
            4 -> m_2.b((b as a_2).b as r_2.c_2.a_2, try {
                (obj as JSONObject?)?.getBoolean("handled") ?: false
            } catch (e: JSONException) {
                // A missing or malformed handled field is logged and counted as not handled, so
                // the callback still gets a value.
                Log.e("KeyEventChannel", "Unable to unpack JSON message: $e")
                false
            })
            6 -> (b as c_2).a(null)
            20 -> (b as androidx.constraintlayout.core.state.b).a(null)
            else -> (b as k_2.n_2.a_2).a(null)
        }
    }

    override fun d(obj: Any?, value: b5.b.d_2) {
        when (a) {
            // Each tag pairs a target type with the static handler that gets the message and
            // reply; tags 11 and 14 get only the reply.
            7 -> m0_2.f(b as k0_2.d_2, obj, value)
            8 -> o0_2.f(b as k0_2.f_2, obj, value)
            9 -> p0_2.g(b as k0_2.h_2, obj, value)
            10 -> o0_2.a(b as k0_2.t_2, obj, value)
            11 -> p0_2.h(b as k0_2.w_2, value)
            12 -> m0_2.j(b as k0_2.g0_2, obj, value)
            13 -> o0_2.g(b as k0_2.h0_2, obj, value)
            14 -> p0_2.b(b as k0_2.k0_3, value)
            15 -> v0_2.b(b as k0_2.p0_2, obj, value)
            16 -> o0_2.b(b as k0_2.y0_2, obj, value)
            17 -> p0_2.i(b as k0_2.a1_2, obj, value)
            18 -> v0_2.h(b as k0_2.d1_2, obj, value)
            19 -> l0_2.g(b as k0_2.e1_2, obj, value)
            21 -> i5.f_2.a(b as i5.b.c_2, obj, value)
            else -> io.flutter.plugins.webviewflutter.m_2.c(b as k_2.g, obj, value)
        }
    }

    override fun onSuccess(item: Any?) {
        (b as l_2<Any?, Any?>).invoke(item)
    }
}
