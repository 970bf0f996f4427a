// Stand-in for the ad switch manager (com.lanrania.module_ad_switch_manager): ads are switched off
// for every feature.
package com.lanrania.module_ad_switch_manager.utils

object AdFunClickUtils {

    fun checkShowAd(type: Int): Boolean = false
}
