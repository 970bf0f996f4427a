// Stand-in for the maker's sign-in service (com.rz.lib_user): keeps the login token in memory.
// The billing side always answers unpaid; only tests set `vip` by reflection.
package com.rz.lib_user

object UserInfoManger {

    @Volatile
    private var loginToken: String? = null

    private var vip = false

    fun checkLogin(): Boolean = !loginToken.isNullOrBlank()

    fun getToken(): String? = loginToken

    fun checkVip(): Boolean = vip

    fun saveLogin(token: String) {
        loginToken = token
    }

    fun logout() {
        loginToken = null
    }
}
