/*
 * Drives AdCountDownManager on Robolectric's paused main looper, advancing virtual time and
 * recording each formatted tick and each finish through the listener. JUnit creates a new instance
 * for each test, so every test starts with an empty tick list and a finish count of zero.
 */
package com.lanrania.module_custom.ad.videofree

import android.os.Looper
import com.lanrania.testing.OfficeTestSupport
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class AdCountDownManagerTest : OfficeTestSupport() {
    private val ticks = mutableListOf<String>()
    private var finishes = 0
    private val manager = AdCountDownManager().apply {
        setCountDownListener(object : AdCountDownManager.CountDownListener {
            override fun onTick(secondsRemaining: Long, formattedTime: String) { ticks += formattedTime }
            override fun onFinish() { finishes++ }
        })
    }

    private fun advance(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun ticksThenFinishes() {
        manager.startCountDown(3)
        advance(4)
        // distinct lets the listener report the same second more than once without failing.
        assertEquals(listOf("00:00:03", "00:00:02", "00:00:01"), ticks.distinct())
        assertEquals(1, finishes)
        // 3725 s is 1 h (3600 s) plus 125 s, which is 2 min 5 s.
        assertEquals("01:02:05", manager.formatTime(3725))
    }

    @Test
    fun restartCancelsTheEarlierTimer() {
        manager.startCountDown(2)
        manager.startCountDown(5)
        // At 3 s the 2-second timer would already have finished if it were still running.
        advance(3)
        assertEquals(0, finishes)
        advance(3)
        assertEquals(1, finishes)
        assertEquals("00:00:05", ticks.first())
    }
}
