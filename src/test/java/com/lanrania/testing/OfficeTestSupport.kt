package com.lanrania.testing

import android.os.Looper
import androidx.core.content.FileProvider
import com.lanrania.module_custom.office.OfficeDemoConfig
import com.lanrania.module_custom.office.OfficeLoadingActivity
import com.lanrania.officeserver.OfficeServer
import com.rz.lib_user.UserInfoManger
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Base of the app's tests: a fresh office server stand-in on a free loopback port for every test,
 * the app pointed at it, logged out and unpaid.
 */
@RunWith(RobolectricTestRunner::class)
abstract class OfficeTestSupport {
    protected lateinit var server: OfficeServer

    @Before
    fun startServer() {
        server = OfficeServer.start(0)
        OfficeDemoConfig.baseUrl = server.baseUrl()
        UserInfoManger.logout()
        setVip(false)
        // The loading screen drops launches within 700 ms of the last one, across tests too.
        OfficeLoadingActivity::class.java.getDeclaredField("lastLaunchRequestAt").apply {
            isAccessible = true
            setLong(null, -10_000L)
        }
        // FileProvider keeps its roots for the process; every test has a data directory of its own.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    @After
    fun stopServer() {
        server.stop()
    }

    protected fun login() = UserInfoManger.saveLogin("test-token")

    /** The billing stand-in answers unpaid; only tests flip it, here. */
    protected fun setVip(paid: Boolean) {
        UserInfoManger::class.java.getDeclaredField("vip").apply {
            isAccessible = true
            setBoolean(null, paid)
        }
    }

    /** Runs the main looper until [condition] holds: network work finishes on other threads. */
    protected fun waitUntil(what: String = "condition", timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        fail("timed out waiting for $what")
    }
}
