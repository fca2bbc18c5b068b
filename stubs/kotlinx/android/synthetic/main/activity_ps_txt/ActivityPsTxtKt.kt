// Stand-in for the Kotlin Android Extensions view accessors of layout activity_ps_txt.
package kotlinx.android.synthetic.main.activity_ps_txt

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bramerel.edit.lthree.view.ColorPickerView
import com.jysap.etqni.gerdzgy.R
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.zero.magicshow.stickers.StickerView

/**
 * Every property here calls findViewById on each access, whereas the Kotlin Android Extensions
 * plugin keeps found views in a per-activity cache.
 */
val Activity.top_bar: QMUITopBarLayout get() = findViewById(R.id.top_bar)
val Activity.stickerView: StickerView get() = findViewById(R.id.stickerView)
val Activity.imageView: ImageView get() = findViewById(R.id.imageView)
val Activity.fl_image: FrameLayout get() = findViewById(R.id.fl_image)
val Activity.topContainer: FrameLayout get() = findViewById(R.id.topContainer)
val Activity.bottomContainer: FrameLayout get() = findViewById(R.id.bottomContainer)
val Activity.rv_typeface: RecyclerView get() = findViewById(R.id.rv_typeface)
val Activity.cpv_color_1: ColorPickerView get() = findViewById(R.id.cpv_color_1)
val Activity.cpv_color: ColorPickerView get() = findViewById(R.id.cpv_color)
val Activity.ll_color_2: LinearLayout get() = findViewById(R.id.ll_color_2)
val Activity.sb_size: SeekBar get() = findViewById(R.id.sb_size)
val Activity.tv_size: TextView get() = findViewById(R.id.tv_size)
val Activity.ib_add_text: View get() = findViewById(R.id.ib_add_text)
val Activity.rg_txt: RadioGroup get() = findViewById(R.id.rg_txt)
