/*
 * Round-trips each value type through SharedPreferUtil under Robolectric, then applies the three
 * removal calls in turn, each acting on what the previous one left.
 */
package com.example.cx.psofficialvisitor

import com.example.cx.psofficialvisitor.core.SharedPreferUtil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SharedPreferUtilTest {

    @Test
    fun storesReadsAndClears() {
        SharedPreferUtil.saveSharedValue("s", "文本")
        // Expected to read back as the default passed in, not as an empty string.
        SharedPreferUtil.saveSharedValue("empty", "")
        SharedPreferUtil.saveSharedValue("i", 3)
        SharedPreferUtil.saveSharedValue("f", 1.5f)
        SharedPreferUtil.saveSharedValue("b", true)
        SharedPreferUtil.saveSharedValue("set", setOf("a", "b"))
        // The map overload saves values of mixed types in one call.
        SharedPreferUtil.saveSharedValue(mapOf("ms" to "m", "mi" to 4, "mf" to 2f, "mb" to true))
        // Each read passes a default of the same type as the stored value.
        assertEquals(listOf<Any?>("文本", "默认", 3, 1.5f, true, setOf("a", "b"), "m", 4, 2f, true),
            listOf(SharedPreferUtil.getSharedValue("s", ""), SharedPreferUtil.getSharedValue("empty", "默认"),
                SharedPreferUtil.getSharedValue("i", 0), SharedPreferUtil.getSharedValue("f", 0f),
                SharedPreferUtil.getSharedValue("b", false), SharedPreferUtil.getSharedValue("set", setOf()),
                SharedPreferUtil.getSharedValue("ms", ""), SharedPreferUtil.getSharedValue("mi", 0),
                SharedPreferUtil.getSharedValue("mf", 0f), SharedPreferUtil.getSharedValue("mb", false)))

        // Only the named keys are removed; f keeps 1.5.
        SharedPreferUtil.clearProperties("s", "i")
        assertEquals(listOf<Any>("", 0, 1.5f), listOf(SharedPreferUtil.getSharedValue("s", ""),
            SharedPreferUtil.getSharedValue("i", 0), SharedPreferUtil.getSharedValue("f", 0f)))
        // Every key not named is removed, so ms now reads as its default.
        SharedPreferUtil.keepProperties("f", "b")
        assertEquals(listOf<Any>("", 1.5f, true), listOf(SharedPreferUtil.getSharedValue("ms", ""),
            SharedPreferUtil.getSharedValue("f", 0f), SharedPreferUtil.getSharedValue("b", false)))
        // Removes what keepProperties left, so b falls back to false.
        SharedPreferUtil.clearAllProperties(RuntimeEnvironment.getApplication())
        assertEquals(false, SharedPreferUtil.getSharedValue("b", false))
    }
}
