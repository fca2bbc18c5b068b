/*
 * Shows a three-column grid of puzzle layouts and turns the chosen one into a photo-picking step.
 * Tapping the next button reads the checked layout and derives three values from it: a theme id, a
 * type flag and a piece count. It then opens the media picker, which must return exactly that many
 * images. When the picker reports a selection, the three values and the picked data go to
 * `JigsawActivity`, and this screen finishes. The picker callback and the click handler share the
 * three local vars, and the callback reads whatever the handler last stored.
 */
package com.bramerel.edit.lthree.activity

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.doris.media.picker.model.MediaPickerParameter
import com.doris.media.picker.result.contract.MediaPickerContract
import com.bramerel.editor.app.R
import com.bramerel.edit.lthree.R.id
import com.bramerel.edit.lthree.ad.AdActivity
import com.bramerel.edit.lthree.adapter.JigsawModelAdapter
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.xiaopo.flying.puzzle.layout.slant.NumberSlantLayout
import com.xiaopo.flying.puzzle.layout.straight.NumberStraightLayout
import com.xiaopo.flying.puzzle.slant.SlantPuzzleLayout

class JigsawModelActivity : AdActivity() {
    private lateinit var adapter: JigsawModelAdapter

    override fun getLayoutId(): Int {
        return R.layout.activity_jigsaw_model
    }

    override fun initViews() {
        findViewById<QMUITopBarLayout>(id.topBar)
                .setTitle("拼图")
        findViewById<QMUITopBarLayout>(id.topBar)
                .addLeftBackImageButton()
                .setOnClickListener { finish() }
        // All three start at -1 and only change when the next button is tapped, which happens
        // before the picker can return.
        var puzzleType = -1
        var puzzlePieceSize = -1
        var puzzleThemeId = -1
        // If the picker closes without a selection, `isPicker` is false and the user stays on this
        // screen.
        val pickerImg = registerForActivityResult(MediaPickerContract()) { result ->
            if (result.isPicker) {
                JigsawActivity.Companion.start(this@JigsawModelActivity, puzzleType, puzzlePieceSize, puzzleThemeId, result.data)
                finish()
            }
        }
        findViewById<QMUITopBarLayout>(id.topBar)
                .addRightTextButton("下一步", R.id.top_bar_right_text)
                .setOnClickListener {
                    val layout = adapter.getCheckItem()
                    if (layout == null) {
                        showTip(findViewById(id.topBar), "请先选择模板")
                        return@setOnClickListener
                    }

                    if (layout is NumberSlantLayout) {
                        puzzleThemeId = layout.theme
                    } else if (layout is NumberStraightLayout) {
                        puzzleThemeId = layout.theme
                    }

                    // A `SlantPuzzleLayout` gives 0, and every other layout gives 1.
                    puzzleType = if (layout !is SlantPuzzleLayout) 1 else 0
                    puzzlePieceSize = layout.areaCount
                    // Min and max are both the piece count, so a four-piece layout requires
                    // exactly four images.
                    pickerImg.launch(MediaPickerParameter()
                            .min(puzzlePieceSize)
                            .max(puzzlePieceSize))
                }

        // Setup is posted to the view's message queue, so `adapter` is only assigned once that
        // runnable has run.
        findViewById<RecyclerView>(id.recyclerModel).post { initRecycler() }

        showBannerAd(findViewById(id.bannerView), findViewById(id.bannerLayout))
    }

    private fun initRecycler() {
        adapter = JigsawModelAdapter()
        adapter.setOnItemClickListener { _, _, position ->
            adapter.updateCheck(position)
        }
        findViewById<RecyclerView>(id.recyclerModel).layoutManager = GridLayoutManager(this, 3)
        (findViewById<RecyclerView>(id.recyclerModel).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        findViewById<RecyclerView>(id.recyclerModel).adapter = adapter
    }
}
