// Stand-in for the ad switch manager (com.lanrania.module_ad_switch_manager): this build shows no
// ads, so the call does nothing.
package com.lanrania.module_ad_switch_manager

import android.app.Activity

object AdShowHelper {

    fun loadHalfInteractionAd(activity: Activity, isVip: Boolean, tag: String) {
    }
}
