// Stand-in for the Kotlin Android Extensions view accessors of layout activity_ps_filter.
package kotlinx.android.synthetic.main.activity_ps_filter

import android.app.Activity
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.jysap.etqni.gerdzgy.R
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.zero.magicshow.core.widget.MagicImageView

/**
 * Each access runs findViewById again, whereas the Kotlin Android Extensions plugin caches each
 * found view per activity.
 */
val Activity.top_bar: QMUITopBarLayout get() = findViewById(R.id.top_bar)
val Activity.rv_filter: RecyclerView get() = findViewById(R.id.rv_filter)
val Activity.rv_filter_choice: RecyclerView get() = findViewById(R.id.rv_filter_choice)
val Activity.mFrameContainer: FrameLayout get() = findViewById(R.id.mFrameContainer)
val Activity.mAdContainer: FrameLayout get() = findViewById(R.id.mAdContainer)
val Activity.mi_filter: MagicImageView get() = findViewById(R.id.mi_filter)
val Activity.filter_container: FrameLayout get() = findViewById(R.id.filter_container)
val Activity.image_view: ImageView get() = findViewById(R.id.image_view)
