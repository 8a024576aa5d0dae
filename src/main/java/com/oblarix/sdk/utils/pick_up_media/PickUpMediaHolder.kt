package com.oblarix.sdk.utils.pick_up_media

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity

/**
 * Picks one image or video through the system's content picker and copies it to a local file;
 * the callback set last hears the result (success false when the user picked nothing).
 */
class PickUpMediaHolder private constructor() {

    companion object {
        private const val KEY = "PickUpMediaHolder"
        private val sInstance by lazy { PickUpMediaHolder() }

        @JvmStatic
        fun getInstance(): PickUpMediaHolder = sInstance
    }

    private var mCallback: CopyManager.CopyCallback? = null
    private var mLauncher: ActivityResultLauncher<String>? = null

    fun setCallback(callback: CopyManager.CopyCallback?): PickUpMediaHolder {
        mCallback = callback
        return this
    }

    fun startPickUpImage(activity: AppCompatActivity) {
        startPickUp(activity, "image/*")
    }

    fun startPickUpVideo(activity: AppCompatActivity) {
        startPickUp(activity, "video/*")
    }

    private fun startPickUp(activity: AppCompatActivity, mimeType: String) {
        mLauncher?.unregister()
        val callback = mCallback
        val copyManager = CopyManager(activity)
        val launcher = activity.activityResultRegistry.register(KEY, ActivityResultContracts.GetContent()) { uri ->
            mLauncher?.unregister()
            mLauncher = null
            if (uri == null) {
                callback?.onFinished(false, null)
            } else {
                copyManager.copy(uri, callback)
            }
        }
        mLauncher = launcher
        launcher.launch(mimeType)
    }

    /**
     * Forgets the callback and any pick still open.
     */
    fun clear() {
        mLauncher?.unregister()
        mLauncher = null
        mCallback = null
    }
}
