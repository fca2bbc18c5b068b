// Stand-in for the Kotlin Android Extensions view accessors of layout activity_ps_light
// (kotlinx.android.synthetic, a compiler plugin that is not used here): one property per view.
package kotlinx.android.synthetic.main.activity_ps_light

import android.app.Activity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bramerel.edit.lthree.view.SpecialEffectsView
import com.jysap.etqni.gerdzgy.R
import com.qmuiteam.qmui.widget.QMUITopBarLayout

val Activity.topBar: QMUITopBarLayout get() = findViewById(R.id.topBar)
val Activity.frameLayout: FrameLayout get() = findViewById(R.id.frameLayout)
val Activity.img: ImageView get() = findViewById(R.id.img)
val Activity.specialEffectsView: SpecialEffectsView get() = findViewById(R.id.specialEffectsView)
val Activity.rvList: RecyclerView get() = findViewById(R.id.rvList)
val Activity.alphaSeekBar: SeekBar get() = findViewById(R.id.alphaSeekBar)
val Activity.alphaTextView: TextView get() = findViewById(R.id.alphaTextView)
val Activity.loading: FrameLayout get() = findViewById(R.id.loading)
val Activity.loadingContainer: FrameLayout get() = findViewById(R.id.loadingContainer)
