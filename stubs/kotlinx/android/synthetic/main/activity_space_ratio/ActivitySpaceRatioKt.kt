// Stand-in for the Kotlin Android Extensions view accessors of layout activity_space_ratio
// (kotlinx.android.synthetic, a compiler plugin that is not used here): one property per view;
// `_x` is the view with id `x`.
package kotlinx.android.synthetic.main.activity_space_ratio

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import com.jysap.etqni.gerdzgy.R
import com.qmuiteam.qmui.widget.QMUITopBarLayout

val Activity._root: QMUITopBarLayout get() = findViewById(R.id.root)
val Activity._iv: ImageView get() = findViewById(R.id.iv)
val Activity._iv_bg: ImageView get() = findViewById(R.id.iv_bg)
val Activity._iv_mask: View get() = findViewById(R.id.iv_mask)
val Activity._fl_canvas: FrameLayout get() = findViewById(R.id.fl_canvas)
val Activity._rg_ratio: RadioGroup get() = findViewById(R.id.rg_ratio)
val Activity._rb_ratio2: RadioButton get() = findViewById(R.id.rb_ratio2)
val Activity._rb_ratio3: RadioButton get() = findViewById(R.id.rb_ratio3)
val Activity._btn_back: FrameLayout get() = findViewById(R.id.btn_back)
val Activity._btn_next: FrameLayout get() = findViewById(R.id.btn_next)
