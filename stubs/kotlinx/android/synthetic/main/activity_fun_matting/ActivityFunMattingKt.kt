// Stand-in for the Kotlin Android Extensions view accessors of layout activity_fun_matting.
package kotlinx.android.synthetic.main.activity_fun_matting

import android.app.Activity
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jysap.etqni.gerdzgy.R
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.zero.magicshow.widget.MattingView

/**
 * Each access runs findViewById again, whereas the Kotlin Android Extensions plugin caches found
 * views per activity.
 */
val Activity.top_bar: QMUITopBarLayout get() = findViewById(R.id.top_bar)
val Activity.rv_matting: RecyclerView get() = findViewById(R.id.rv_matting)
val Activity.btn_matting_undo: TextView get() = findViewById(R.id.btn_matting_undo)
val Activity.btn_matting_clear: TextView get() = findViewById(R.id.btn_matting_clear)
val Activity.ms_image: MattingView get() = findViewById(R.id.ms_image)
val Activity.mFrameContainer: FrameLayout get() = findViewById(R.id.mFrameContainer)
val Activity.mAdContainer: FrameLayout get() = findViewById(R.id.mAdContainer)
