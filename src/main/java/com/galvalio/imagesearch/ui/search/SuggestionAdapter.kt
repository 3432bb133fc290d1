/*
 * Supplies dropdown rows for a list of suggestion strings and reports a tapped suggestion by
 * sending its text into the itemClick channel. Counts and items are read from its own list field
 * rather than from the ArrayAdapter's internal storage, which is created empty. Replacing list
 * therefore changes what getCount, getItem and getView return.
 */
package com.galvalio.imagesearch.ui.search

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.orhanobut.logger.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.channels.Channel

class SuggestionAdapter(
    var itemClick: Channel<String>,
    context: Context,
    resource: Int,
    items: List<String>
) :
    ArrayAdapter<String>(context, 0), CoroutineScope by MainScope() {

    var list: List<String> = ArrayList()

    var resource: Int = resource

    var textViewResourceId: Int = 0

    init {
        list = items
    }

    /**
     * getOrNull makes an out-of-range position return null; with three items, position 3 gives
     * null.
     */
    override fun getItem(position: Int): String? {
        return list.getOrNull(position)
    }

    override fun getCount(): Int {
        return list.size
    }

    /**
     * Reuses convertView when one is given and otherwise inflates the platform one-line dropdown
     * row. It then writes the text into the row's text1 view if that view is a TextView.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var itemView = convertView



        if (itemView == null) {
            itemView = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
                    as LayoutInflater).inflate(
                android.R.layout.simple_dropdown_item_1line,
                parent, false
            )
        }
        itemView!!.findViewById<View>(android.R.id.text1)?.let {
            (it as? TextView)?.text = list.getOrNull(position)
        }
        // An out-of-range position yields an empty string here, so a click on such a row sends "".
        val text = list.getOrNull(position) ?: ""

        // A new listener is set on every bind, so a recycled row sends its current text rather
        // than the text it showed before. offer does not suspend, so the click handler never waits
        // on the channel.
        itemView.setOnClickListener {
            Logger.d("click suggestion $text")

            itemClick.offer(text)
        }

        return itemView
    }
}
