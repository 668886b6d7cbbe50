/*
 * Gives every screen a shared setup. The subclass supplies a ViewBinding, whose root becomes the
 * content view, along with hooks for the title, the right icon and its click, and the back button.
 * onCreate wires the title bar before it runs the init hooks, so those hooks can rely on the title
 * bar views being in place.
 */
package com.chat.base.base

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.chat.favorite.R

/**
 * A screen whose layout includes title_bar: back, title and an optional right icon. After
 * setContentView it calls initView, initPresenter and initListener, in that order.
 */
abstract class WKBaseActivity<VB : ViewBinding> : Activity() {
    /**
     * Set in onCreate before setContentView; reading it earlier throws.
     */
    protected lateinit var wkVBinding: VB

    protected abstract fun getViewBinding(): VB
    protected open fun initView() {}
    protected open fun initPresenter() {}
    protected open fun initListener() {}
    protected open fun setTitle(titleTv: TextView) {}

    /** The right icon of the title bar, 0 for none. */
    protected open fun getRightIvResourceId(rightIv: ImageView): Int = 0
    protected open fun rightLayoutClick() {}
    protected open fun backListener(position: Int) = finish()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        wkVBinding = getViewBinding()
        setContentView(wkVBinding.root)
        // The title_tv, right_iv and back_iv ids must exist in the layout, or these calls fail.
        setTitle(findViewById<TextView>(R.id.title_tv))
        val rightIv = findViewById<ImageView>(R.id.right_iv)
        val icon = getRightIvResourceId(rightIv)
        // Icon 0 hides the right view; the click listener is attached either way.
        if (icon == 0) rightIv.visibility = View.GONE
        else rightIv.setImageResource(icon)
        rightIv.setOnClickListener { rightLayoutClick() }
        findViewById<View>(R.id.back_iv).setOnClickListener { backListener(0) }
        initView()
        initPresenter()
        initListener()
    }

    protected fun initAdapter(recyclerView: RecyclerView, adapter: RecyclerView.Adapter<*>) {
        recyclerView.adapter = adapter
    }
}
