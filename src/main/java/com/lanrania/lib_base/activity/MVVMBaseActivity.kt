package com.lanrania.lib_base.activity

import android.os.Bundle
import androidx.viewbinding.ViewBinding
import com.lanrania.lib_base.viewmodel.BaseViewModel

abstract class MVVMBaseActivity<VM : BaseViewModel, VB : ViewBinding> : BaseActivity<VB>() {

    lateinit var viewModel: VM

    abstract fun createViewModel(): VM

    override fun onCreate(savedInstanceState: Bundle?) {
        // The view model must exist before BaseActivity.onCreate runs initView and initData.
        viewModel = createViewModel()
        super.onCreate(savedInstanceState)
    }
}
