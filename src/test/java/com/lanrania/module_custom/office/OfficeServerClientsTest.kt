/*
 * Checks that AdSimpleUtils.checkShowPay runs its action only for a paid user and otherwise shows
 * the membership toast.
 */
package com.lanrania.module_custom.office

import androidx.fragment.app.FragmentActivity
import com.lanrania.module_custom.ad.AdSimpleUtils
import com.lanrania.testing.OfficeTestSupport
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

class OfficeServerClientsTest : OfficeTestSupport() {
    @Test
    fun payGateRunsActionOnlyForPaidUser() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var runs = 0
        AdSimpleUtils.checkShowPay(activity, 1) { runs++ }
        assertEquals(0, runs)
        assertEquals("开通会员后即可使用该功能", ShadowToast.getTextOfLatestToast())
        // After setVip(true) the same call runs the action exactly once.
        setVip(true)
        AdSimpleUtils.checkShowPay(activity, 1) { runs++ }
        assertEquals(1, runs)
    }
}
