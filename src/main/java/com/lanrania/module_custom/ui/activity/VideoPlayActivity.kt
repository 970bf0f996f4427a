/*
 * Plays course videos from a list read out of a JSON asset, with that list shown below the player.
 * Launch extras give a start index and an optional asset name. initView builds the list adapter
 * before initExtra parses the asset, merges every entry's children into one list and starts the
 * video at the clamped index. Tapping a row switches the player to that item through
 * handlerVideoPlay. orientationUtils is rebuilt for each video and drives fullscreen and back
 * handling, lifecycle callbacks pause, resume and release the player, and configuration changes
 * resize it and show or hide the status bar.
 */
package com.lanrania.module_custom.ui.activity

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.GsonUtils
import com.bumptech.glide.Glide
import com.google.gson.reflect.TypeToken
import com.lanrania.lib_base.activity.BaseActivity
import com.lanrania.lib_base.adapter.ViewBindAdapter
import com.lanrania.lib_base.adapter.bindAdapter
import com.lanrania.lib_base.utils.AssetsUtils
import com.lanrania.lib_base.utils.DensityUtil
import com.lanrania.lib_base.utils.StatusBarUtils
import com.lanrania.module_ad_switch_manager.AdShowHelper
import com.lanrania.module_ad_switch_manager.utils.AdFunClickUtils
import com.lanrania.module_custom.databinding.ActivityVideoPlayLayoutBinding
import com.lanrania.module_custom.databinding.ItemVideoContentLayoutBinding
import com.lanrania.module_custom.entity.VideoPlayChildren
import com.lanrania.module_custom.entity.VideoPlayEntity
import com.rz.lib_user.UserInfoManger
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import java.lang.reflect.Type
import java.util.Locale

class VideoPlayActivity : BaseActivity<ActivityVideoPlayLayoutBinding>() {

    override fun createViewBinding(): ActivityVideoPlayLayoutBinding =
        ActivityVideoPlayLayoutBinding.inflate(layoutInflater)

    companion object {
        private const val EXTRA_POS = "pos"
        private const val EXTRA_ASSET_FILE = "asset_file"
        // Any int is accepted for pos because initExtra clamps it to the loaded list.
        fun start(activity: FragmentActivity, pos: Int) {
            val intent = Intent(activity, VideoPlayActivity::class.java)
            intent.putExtra(EXTRA_POS, pos)
            activity.startActivity(intent)
        }

        fun start(activity: FragmentActivity, pos: Int, assetFile: String) {
            val intent = Intent(activity, VideoPlayActivity::class.java)
            intent.putExtra(EXTRA_POS, pos)
            intent.putExtra(EXTRA_ASSET_FILE, assetFile)
            activity.startActivity(intent)
        }
    }


    /**
     * Index into the merged child list. It is clamped to at least 0 from the extra, then into the
     * list's range once the list size is known.
     */
    private var selectVideoPos = 0
    private var orientationUtils: OrientationUtils? = null
    private lateinit var videoContentAdapter: ViewBindAdapter<VideoPlayChildren, ItemVideoContentLayoutBinding>


    /**
     * Order matters: initExtra calls submitList on the lateinit videoContentAdapter, so
     * initVideoContentAdapter must assign it first or that access throws.
     */
    override fun initView() {
        StatusBarUtils.setLightStatusBar(this, "#F7FAF8")
        initVideoContentAdapter(binding)
        initExtra()
    }

    override fun initData() {
    }

    private fun initExtra() {
        // Only the lower bound can be applied here, since the list size is not yet known.
        selectVideoPos = intent.getIntExtra(EXTRA_POS, 0).coerceAtLeast(0)
        val assetFile = intent.getStringExtra(EXTRA_ASSET_FILE) ?: "mofang_video.json"
        // A missing asset reads as empty, and a parse failure becomes an empty list. Both end at
        // the empty check below instead of throwing.
        val json = AssetsUtils.readText(this, assetFile).orEmpty()
        val type: Type = object : TypeToken<List<VideoPlayEntity>>() {}.type
        val entities: List<VideoPlayEntity> = runCatching {
            GsonUtils.fromJson<List<VideoPlayEntity>>(json, type)
        }.getOrNull().orEmpty()
        val videoList = mutableListOf<VideoPlayChildren>().apply {
            // Entries are merged in order, so pos counts across all children: with entries of 3
            // and 4 children, pos 5 is the third child of the second entry.
            entities.forEach { addAll(it.children) }
        }

        // With nothing to play, the screen shows a toast and closes before touching the adapter or
        // the player.
        if (videoList.isEmpty()) {
            Toast.makeText(this, "课程数据加载失败", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        videoContentAdapter.submitList(videoList)
        // Clamps to the last index, so pos 12 with 7 videos becomes 6.
        selectVideoPos = selectVideoPos.coerceIn(videoList.indices)
        handlerVideoPlay(videoList[selectVideoPos])
        binding.rvContent.scrollToPosition(selectVideoPos)
    }


    private fun initVideoContentAdapter(binding: ActivityVideoPlayLayoutBinding) {
        binding.rvContent.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // Adds only a 15dp gap below each row; the other sides get no offset.
                outRect.set(0, 0, 0, DensityUtil.dp2px(this@VideoPlayActivity, 15f))
            }
        })

        videoContentAdapter = binding.rvContent.bindAdapter<VideoPlayChildren, ItemVideoContentLayoutBinding> {
            layoutManger = LinearLayoutManager(this@VideoPlayActivity).apply {
                orientation = LinearLayoutManager.VERTICAL
            }
            onBindView { holder, data, pos ->
                holder.tvTitle.text = data.title
                Glide.with(this@VideoPlayActivity)
                    .load(data.cover)
                    .into(holder.ivContent)
                // duration is split as seconds into mm:ss, so 125 shows 02:05. Minutes are not
                // capped, so 3700 shows 61:40.
                holder.tvViews.text = String.format(
                    Locale.CHINA,
                    "时长 %02d:%02d",
                    data.duration / 60,
                    data.duration % 60
                )
            }
            onItemClick { view, data, pos ->
                handlerVideoPlay(data)
                // Playback switches before the ad check, so the tapped video starts whether or not
                // an ad is then shown.
                if (AdFunClickUtils.checkShowAd(4)) {
                    AdShowHelper.loadHalfInteractionAd(
                        this@VideoPlayActivity,
                        UserInfoManger.checkVip(),
                        "video_play_half_interaction"
                    )
                }
            }
        }
    }

    /**
     * Runs once at launch and again on every row tap, rebinding the same player view to the new
     * item each time.
     */
    private fun handlerVideoPlay(data: VideoPlayChildren) {
        binding.videoPlayer.titleTextView.visibility = View.VISIBLE
        binding.videoPlayer.backButton.visibility = View.VISIBLE
        // Releases the previous instance's listener before replacing it, so only one
        // OrientationUtils stays registered.
        orientationUtils?.releaseListener()
        orientationUtils = OrientationUtils(this, binding.videoPlayer)
        binding.videoPlayer.fullscreenButton.setOnClickListener {
            orientationUtils?.resolveByClick()
        }

        binding.videoPlayer.setIsTouchWiget(true)
        binding.videoPlayer.backButton.setOnClickListener {
            onBackPressed()
        }
        // The player's own orientation handling is turned off; rotation runs only through
        // orientationUtils via the fullscreen button.
        binding.videoPlayer.setNeedOrientationUtils(false)
        binding.videoPlayer.setUp(data.oss_url, true, data.title)
        binding.videoPlayer.startPlayLogic()
        binding.tvTitle.text = data.title
    }


    override fun onPause() {
        super.onPause()
        binding.videoPlayer.onVideoPause()
    }

    override fun onResume() {
        super.onResume()
        binding.videoPlayer.onVideoResume()
    }




    /**
     * releaseAllVideos acts on the player manager as a whole, not just this view. Only the last
     * video's OrientationUtils remains to release.
     */
    override fun onDestroy() {
        super.onDestroy()
        GSYVideoManager.releaseAllVideos()
        orientationUtils?.releaseListener()
    }


    @Deprecated("")
    override fun onBackPressed() {
        // In landscape, back first leaves fullscreen by clicking the fullscreen button, which
        // calls resolveByClick; the activity stays open.
        if (orientationUtils?.screenType == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            binding.videoPlayer.fullscreenButton.performClick()
            return
        }

        // Callbacks are cleared and players released before the activity finishes.
        binding.videoPlayer.setVideoAllCallBack(null)
        GSYVideoManager.releaseAllVideos()
        super.onBackPressed()
    }


    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Landscape makes the player fill the screen and hides the status bar: the insets
        // controller on API 30 and later, FLAG_FULLSCREEN below that.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            val layoutParams = binding.videoPlayer.layoutParams
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            binding.videoPlayer.layoutParams = layoutParams
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window.insetsController?.hide(WindowInsets.Type.statusBars())
            } else {
                window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
                )
            }
        }
        // Portrait restores the 218dp player height and shows the status bar again, undoing the
        // landscape branch.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
            val layoutParams = binding.videoPlayer.layoutParams
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.height = DensityUtil.dp2px(this, 218f)
            binding.videoPlayer.layoutParams = layoutParams
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window.insetsController?.show(WindowInsets.Type.statusBars())
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }
        }
    }
}
