// Stand-in for the Kotlin Android Extensions view accessors of layout activity_ps_graffiti
// (kotlinx.android.synthetic, a compiler plugin that is not used here): one property per view.
package kotlinx.android.synthetic.main.activity_ps_graffiti

import android.app.Activity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import com.bramerel.edit.lthree.view.ColorPickerView
import com.bramerel.edit.lthree.view.GraffitiView
import com.jysap.etqni.gerdzgy.R
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout

/**
 * Every property here calls findViewById on each access, whereas the Kotlin Android Extensions
 * plugin keeps found views in a per-activity cache.
 */
val Activity.topBar: QMUITopBarLayout get() = findViewById(R.id.topBar)
val Activity.frameLayout: FrameLayout get() = findViewById(R.id.frameLayout)
val Activity.img: ImageView get() = findViewById(R.id.img)
val Activity.graffitiView: GraffitiView get() = findViewById(R.id.graffitiView)
val Activity.rgbColorView: ColorPickerView get() = findViewById(R.id.rgbColorView)
val Activity.toneColorView: ColorPickerView get() = findViewById(R.id.toneColorView)
val Activity.widthSeekBar: SeekBar get() = findViewById(R.id.widthSeekBar)
val Activity.widthTextView: TextView get() = findViewById(R.id.widthTextView)
val Activity.undoBtn: QMUIAlphaImageButton get() = findViewById(R.id.undoBtn)
val Activity.modeRadioGroup: RadioGroup get() = findViewById(R.id.modeRadioGroup)
val Activity.loading: FrameLayout get() = findViewById(R.id.loading)
val Activity.loadingContainer: FrameLayout get() = findViewById(R.id.loadingContainer)
