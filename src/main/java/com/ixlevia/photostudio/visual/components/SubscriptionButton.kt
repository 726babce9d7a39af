/*
 * Builds a clickable subscription option by inflating a layout into this ConstraintLayout and
 * binding its four text views. The two upper texts and the two lower texts each get their own
 * color state list, so their colors follow the view's state.
 */
package com.ixlevia.photostudio.visual.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.ixlevia.lib.R

class SubscriptionButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    private val monthTextView: TextView
    private val monthPriceTextView: TextView
    private val totalPriceTextView: TextView
    private val monthlyTextView: TextView

    init {
        // attachToRoot is true, so the inflated views become children of this layout, and the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.subscription_button, this, true)

        monthTextView = findViewById(R.id.month_text_view)
        monthPriceTextView = findViewById(R.id.month_price_text_view)
        totalPriceTextView = findViewById(R.id.total_price_text_view)
        monthlyTextView = findViewById(R.id.monthly_text_view)

        // The month label and month price share the top selector, and the total price and
        // "monthly" label share the bottom one.
        monthTextView.setTextColor(ContextCompat.getColorStateList(context, R.color.subscription_button_top_text_selector))
        monthPriceTextView.setTextColor(ContextCompat.getColorStateList(context, R.color.subscription_button_top_text_selector))
        totalPriceTextView.setTextColor(ContextCompat.getColorStateList(context, R.color.subscription_button_bottom_text_selector))
        monthlyTextView.setTextColor(ContextCompat.getColorStateList(context, R.color.subscription_button_bottom_text_selector))

        background = ContextCompat.getDrawable(context, R.drawable.subscription_button_background)
        // Clickable and focusable let the view take pressed and focused states, which the color
        // state lists respond to.
        isClickable = true
        isFocusable = true
    }
}
