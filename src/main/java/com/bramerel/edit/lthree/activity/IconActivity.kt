/*
 * Lists installed apps in a four-column grid and returns the one the user taps. Loading runs on a
 * plain background thread behind a loading indicator. The result is handed back to the UI thread,
 * where the adapter is built and the indicator hidden. A tap finishes the screen with the chosen
 * IconkjModel.
 */
package com.bramerel.edit.lthree.activity

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.bramerel.edit.app.R
import com.bramerel.edit.lthree.ad.AdActivity
import com.bramerel.edit.lthree.adapter.IconkjAdapter
import com.bramerel.edit.lthree.entity.IconkjModel
import com.bramerel.edit.lthree.util.AppUtils
import com.qmuiteam.qmui.widget.QMUITopBarLayout

class IconActivity : AdActivity(), OnItemClickListener {

    override fun getLayoutId(): Int = R.layout.activity_icons

    override fun initViews() {
        findViewById<QMUITopBarLayout>(com.bramerel.edit.lthree.R.id.l1)
            .addLeftBackImageButton().setOnClickListener { onBackClicked(it) }
        findViewById<QMUITopBarLayout>(com.bramerel.edit.lthree.R.id.l1)
            .setTitle("选择应用")

        showLoading("正在加载图标...")

        // AppUtils.getInstalledApps runs off the main thread; loadIcons brings the list back
        // through runOnUiThread before any view is touched.
        Thread { loadIcons() }.start()

        showBannerAd(findViewById(com.bramerel.edit.lthree.R.id.a),findViewById(R.id.bannerView2))
    }

    private fun onBackClicked(view: View) = finish()

    private fun loadIcons() {
        val list = AppUtils.getInstalledApps()
        runOnUiThread { onIconsLoaded(list) }
    }

    private fun onIconsLoaded(list: ArrayList<ArrayList<IconkjModel>>) {
        showIcons(list)
    }

    private fun showIcons(list: ArrayList<ArrayList<IconkjModel>>) {
        // Only the second inner list is shown, so the loaded result must hold at least two lists.
        val adapter = IconkjAdapter(list[1])
        adapter.setOnItemClickListener(this)
        findViewById<RecyclerView>(com.bramerel.edit.lthree.R.id.J0).layoutManager = GridLayoutManager(this, 4)
        findViewById<RecyclerView>(com.bramerel.edit.lthree.R.id.J0).adapter = adapter
        hideLoading()
    }

    override fun onItemClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        // The cast relies on the adapter's data holding IconkjModel items, as the list passed in
        // showIcons does.
        val model = adapter.data[position] as IconkjModel
        val intent = Intent()
        intent.putExtra("icon", model)
        setResult(RESULT_OK, intent)
        finish()
    }
}
