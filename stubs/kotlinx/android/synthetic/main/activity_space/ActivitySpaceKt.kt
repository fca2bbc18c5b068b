// Stand-in for the Kotlin Android Extensions view accessors of layout activity_space
// (kotlinx.android.synthetic, a compiler plugin that is not used here): one property per view.
package kotlinx.android.synthetic.main.activity_space

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jysap.etqni.gerdzgy.R
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout

/**
 * Every property here calls findViewById on each access, whereas the Kotlin Android Extensions
 * plugin keeps found views in a per-activity cache.
 */
val Activity.topBar: QMUITopBarLayout get() = findViewById(R.id.topBar)
val Activity.ivWatermark: ImageView get() = findViewById(R.id.ivWatermark)
val Activity.ivWatermark2: ImageView get() = findViewById(R.id.ivWatermark2)
val Activity.ivWatermark3: ImageView get() = findViewById(R.id.ivWatermark3)
val Activity.flWatermark: View get() = findViewById(R.id.flWatermark)
val Activity.flShowIv: FrameLayout get() = findViewById(R.id.flShowIv)
val Activity.flShowLongPic: FrameLayout get() = findViewById(R.id.flShowLongPic)
val Activity.flShowPic: FrameLayout get() = findViewById(R.id.flShowPic)
val Activity.rvTools: RecyclerView get() = findViewById(R.id.rvTools)
val Activity.ibRegression: QMUIAlphaImageButton get() = findViewById(R.id.ibRegression)
val Activity.ibReduction: QMUIAlphaImageButton get() = findViewById(R.id.ibReduction)
val Activity.ibWatchOriginal: QMUIAlphaImageButton get() = findViewById(R.id.ibWatchOriginal)
val Activity.seekbar: SeekBar get() = findViewById(R.id.seekbar)
val Activity.tvProgress: TextView get() = findViewById(R.id.tvProgress)
