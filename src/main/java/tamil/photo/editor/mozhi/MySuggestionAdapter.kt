/*
 * Shows a list of strings as rows, each a black TextView built in code rather than inflated.
 * ViewHolder is an inner class, so its click handler reads the adapter's current listener at tap
 * time. Because of that, setClickListener works whether it is called before or after the rows
 * exist.
 */
package tamil.photo.editor.mozhi

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * One TextView per suggestion. A tap hands the row's position to the click listener.
 */
class MySuggestionAdapter(private val context: Context, private val suggestions: List<String>) :
    RecyclerView.Adapter<MySuggestionAdapter.ViewHolder>() {

    /**
     * Stays null until setClickListener is called; taps before that do nothing.
     */
    private var clickListener: ItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val textView = TextView(context)
        textView.setTextColor(Color.BLACK)
        textView.textSize = 20f
        // The padding is in raw pixels, not dp.
        textView.setPadding(24, 12, 24, 12)
        return ViewHolder(textView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.textView.text = suggestions[position]
    }

    override fun getItemCount(): Int = suggestions.size

    fun setClickListener(itemClickListener: ItemClickListener) {
        clickListener = itemClickListener
    }

    inner class ViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView) {
        init {
            // adapterPosition is read at tap time, so it gives the row's current place in the
            // list.
            textView.setOnClickListener { view -> clickListener?.onItemClick(view, adapterPosition) }
        }
    }

    interface ItemClickListener {
        fun onItemClick(view: View, position: Int)
    }
}
