package com.lanrania.module_custom.ad

import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.rz.lib_user.UserInfoManger

/**
 * The purchase gate: paid features run only for a VIP user.
 */
object AdSimpleUtils {

    fun checkShowPay(activity: FragmentActivity, type: Int, action: () -> Unit) {
        if (UserInfoManger.checkVip()) {
            action()
            return
        }
        Toast.makeText(activity, "开通会员后即可使用该功能", Toast.LENGTH_SHORT).show()
    }
}
