/*
 * Provides a base fragment that runs `lazyInit` once, and only after the fragment has been resumed
 * and is visible. Visibility comes from `onHiddenChanged` or the Fragmentation visible/invisible
 * callbacks, or from `isHidden` at resume when neither callback has fired yet. Every path ends in
 * `judgeLazyInit`, which checks these flags and sets `isLoaded`. Layout inflation first adapts
 * density by orientation. `start` hands off to a parent `TinBaseFragment`, and back presses pop
 * child fragments or pass up to the parent fragment or activity.
 */
package com.oblarix.core

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.oblarix.core.tins_context.TinsContext
import com.oblarix.core.utils.hideSysUI
import com.oblarix.sdk.R
import com.oblarix.sdk.library.autosize.AutoSize
import com.oblarix.sdk.library.autosize.internal.CustomAdapt
import com.oblarix.sdk.library.fragmentation.ISupportFragment
import com.oblarix.sdk.library.fragmentation.anim.DefaultHorizontalAnimator
import com.oblarix.sdk.library.fragmentation.anim.FragmentAnimator

/**
 * 一个拥有懒加载特性的Fragment基类
 */
abstract class TinBaseFragment : SupportTinFragment() , CustomAdapt {
    /**
     * 真正可用UI控件的标记
     */
    protected open var isInitView = false

    /**
     * 是否可见的标记
     */
    private var isVisibleToUser = false

    /**
     * 是否调用过onResume的标记
     */
    protected var isCallResume = false

    /**
     * 是否加载过数据
     */
    protected var isLoaded = false

    /**
     * 是否调用过onSupportVisible或onSupportInvisible的标记
     */
    private var isCallUserVisibleHint = false
    /**
     * 是否已注入的标记
     */
    private var injected = false
    /**
     * Stays true until the last-level back branch runs. After that, back presses go straight to
     * the parent or activity, and the value is also what the first branch returns.
     */
    protected var mSuperBackPressedSupport = true

    /**
     * Portrait returns false, so the height is the base; landscape returns true, so the width is
     * the base. This matches getSizeInDp below.
     */
    override fun isBaseOnWidth(): Boolean {
        //竖屏以高度为基准，横屏以宽度为基准
        return resources.configuration.orientation != Configuration.ORIENTATION_PORTRAIT
    }

    override fun getSizeInDp(): Float {
        // In portrait, a `g_base_screen_height` of 640 gives 640f; in landscape, the width
        // resource is used.
        return 1f * if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
            TinsContext.getContext().getResources().getInteger(R.integer.g_base_screen_height)
            //竖屏取高 横屏取宽
        else TinsContext.getContext().getResources().getInteger(R.integer.g_base_screen_width)
    }

    /**
     * 父Fragment是TinBaseFragment时交由父Fragment启动，否则自己启动
     */
    override fun start(toFragment: ISupportFragment) {
        // Because the parent's start does the same check, the call climbs to the outermost
        // TinBaseFragment ancestor, which does the real start.
        val parentFragment = parentFragment as? TinBaseFragment

        if (parentFragment != null) {
            parentFragment.start(toFragment)
        } else {
            super.start(toFragment)
        }
    }

    final override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        //按当前屏幕方向的基准尺寸适配密度
        AutoSize.autoConvertDensity(_mActivity, sizeInDp, true)
        // Subclasses supply only the layout id. attachToRoot is false because the fragment manager
        // adds the returned view to the container.
        return inflater.inflate(getLayoutId(), container, false)
    }

    /**
     * 当前的Activity走了onCreate方法才会走这个方法，保证了界面UI已经创建完成了
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //防止点击穿透
        view.isClickable = true
        // onInitView runs at most once per instance. A view rebuilt later, for example after
        // onDestroyView, is not initialised again unless a subclass resets isInitView.
        if (!isInitView) {
            onInitView(view, savedInstanceState)
            //view已经被初始化
            isInitView = true
        }
    }

    /**
     * 给UI控件赋值
     */
    protected open fun onInitView(view: View, savedInstanceState: Bundle?) {}


    override fun onResume() {
        super.onResume()
        hideSysUI()
        isCallResume = true
        //如果isCallUserVisibleHint为false，说明没有调用过onSupportVisible()或onSupportInvisible()方法
        if (!isCallUserVisibleHint) {
            // `isHidden` decides visibility only before any Fragmentation callback has fired, so
            // it never overwrites a value set by onSupportVisible or onSupportInvisible.
            isVisibleToUser = !isHidden
        }
        judgeLazyInit()
    }

    private fun hideSysUI() {
        _mActivity.hideSysUI()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        isVisibleToUser = !hidden
        judgeLazyInit()
    }

    /**
     * 如果使用了Fragmentation库这就需要使用这个方法，和setUserVisibleHint实现的效果一样
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        isVisibleToUser = true
        isCallUserVisibleHint = true
        judgeLazyInit()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        isVisibleToUser = false
        isCallUserVisibleHint = true
        judgeLazyInit()
    }


    /**
     * 判断是否可以进行懒加载的方法
     */
    private fun judgeLazyInit() {

        // If onSupportVisible arrives before onResume, this returns early; the later onResume call
        // passes with visibility kept and loads once. isLoaded is set only after lazyInit returns,
        // so a throwing lazyInit leaves it unset.
        if (isLoaded || !isVisibleToUser || !isCallResume) {
            return
        }
        lazyInit()
        isLoaded = true
    }

    /**
     * 进行懒加载的地方，由子类实现
     */
    protected open fun lazyInit() {
    }

    abstract fun getLayoutId(): Int
    /**
     * 使当前Fragment拥有自定义进入和退出时的动画
     */
    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultHorizontalAnimator()
    }

    /**
     * 处理回退：子Fragment栈多于一个时弹出子Fragment，
     * 否则交给父Fragment或Activity处理
     */
    override fun onBackPressedSupport(): Boolean {
        //获取子Fragment管理器
        val childManager = childFragmentManager
        //获取父activity管理器
        val activityManager = _mActivity.supportFragmentManager
        // The activity's back-stack count decides whether this fragment is the last entry.
        val entryCount = activityManager.backStackEntryCount
        val childEntryCount = childManager.backStackEntryCount
        if (mSuperBackPressedSupport) {
            // With two or more child entries, only the child is popped and true is returned, so
            // the back press stops here.
            if (childEntryCount > 1) {
                popChild()
            } else if (entryCount > 1) {

                val parent = parentFragment

                if (parent is ISupportFragment) {
                    // The parent's answer is returned directly, before any flag change below.
                    return parent.onBackPressedSupport()
                } else if (_mActivity is TinBaseActivity) {
                    (_mActivity as TinBaseActivity).onBackPressedSupport()
                } else {
                    pop()
                }
            } else {
                val iSupportParent = parentFragment

                if (iSupportParent is ISupportFragment) {
                    return iSupportParent.onBackPressedSupport()
                } else if (_mActivity is TinBaseActivity) {
                    (_mActivity as TinBaseActivity).onBackPressedSupport()
                } else {
                    pop()
                }
                // This runs only when the parent is not an ISupportFragment. It makes this press
                // return false and sends later presses to the else branch.
                mSuperBackPressedSupport = false
            }
            return mSuperBackPressedSupport
        } else {
            val parentFragment = parentFragment
            if (parentFragment is ISupportFragment) {
                return parentFragment.onBackPressedSupport()
            } else if (_mActivity is TinBaseActivity) {
                (_mActivity as TinBaseActivity).onBackPressedSupport()
            } else {
                pop()
            }
        }

        // The else branch reaches here when the activity handled the press or pop() was used.
        return true
    }

}
