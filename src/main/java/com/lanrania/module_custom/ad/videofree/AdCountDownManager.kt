/*
 * Runs one Android CountDownTimer at a time and reports each tick to the registered listener as
 * whole remaining seconds plus an HH:MM:SS string. The listener field is read on every callback,
 * so a listener set after the countdown starts still receives later ticks and the finish.
 * startCountDown cancels any running timer before it creates a new one.
 */
package com.lanrania.module_custom.ad.videofree

import android.os.CountDownTimer

import java.util.Locale

class AdCountDownManager {

    interface CountDownListener {
        fun onTick(secondsRemaining: Long, formattedTime: String)
        fun onFinish()
    }

    private var countDownTimer: CountDownTimer? = null
    private var listener: CountDownListener? = null

    fun setCountDownListener(listener: CountDownListener) {
        this.listener = listener
    }

    /**
     * 开始倒计时
     */
    fun startCountDown(totalSeconds: Long, interval: Long = 1000) {
        stopCountDown() // 先停止之前的倒计时

        countDownTimer = object : CountDownTimer(totalSeconds * 1000, interval) {

            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates, so 4999 ms left is reported as 4 seconds.
                val remainingSeconds = millisUntilFinished / 1000
                val formattedTime = formatTime(remainingSeconds)
                listener?.onTick(remainingSeconds, formattedTime)
            }

            override fun onFinish() {
                listener?.onFinish()
            }
        }.start()
    }

    /**
     * 停止倒计时
     */
    fun stopCountDown() {
        countDownTimer?.cancel()
        countDownTimer = null
    }

    /**
     * 格式化时间为 HH:MM:SS
     */
    fun formatTime(totalSeconds: Long): String {
        // Hours are not wrapped at 24, so 90061 seconds formats as 25:01:01, and 3725 formats as
        // 01:02:05.
        val hours = totalSeconds / 3600
        val minutes = (totalSeconds % 3600) / 60
        val seconds = totalSeconds % 60
        
        return String.format(Locale.ROOT, "%02d:%02d:%02d", hours, minutes, seconds)
    }
}
