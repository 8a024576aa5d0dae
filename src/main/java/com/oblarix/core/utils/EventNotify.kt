package com.oblarix.core.utils

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * An event bus by key on LiveData: postStickyData keeps the last value, and an observer bound to a
 * lifecycle gets it while that lifecycle is started.
 */
class EventNotify private constructor() {

    private val mChannels = HashMap<String, Channel<Any?>>()

    @Suppress("UNCHECKED_CAST")
    fun <T> with(key: String): Channel<T> =
        synchronized(mChannels) { mChannels.getOrPut(key) { Channel() } } as Channel<T>

    @JvmName("withAny")
    fun with(key: String): Channel<Any?> = with<Any?>(key)

    class Channel<T> internal constructor() : MutableLiveData<T>() {
        private var mVersion = 0

        fun postStickyData(value: T) {
            mVersion++
            postValue(value)
        }

        /**
         * With sticky, a value posted before this call is delivered too; without, only later ones.
         */
        fun observerSticky(owner: LifecycleOwner, sticky: Boolean, observer: (T) -> Unit) {
            val since = if (sticky) 0 else mVersion
            observe(owner, object : Observer<T> {
                private var mSeen = since
                override fun onChanged(t: T) {
                    if (mVersion > mSeen) {
                        mSeen = mVersion
                        observer(t)
                    }
                }
            })
        }
    }

    companion object {
        @get:JvmName("instance")
        val instance = EventNotify()

        @JvmStatic
        fun getInstance() = instance
    }
}
