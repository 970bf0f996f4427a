/*
 * Open, empty ViewModel; the MVVM base activity and fragment require their view models to extend
 * it.
 */
package com.lanrania.lib_base.viewmodel

import androidx.lifecycle.ViewModel

open class BaseViewModel : ViewModel()
