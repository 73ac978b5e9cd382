/*
 * Fills a grid of expression icons. Each list item is a drawable resource name, which is resolved
 * at display time to a resource id in the app's own package and shown in the row's ImageView. A
 * view passed back by the list is reused instead of inflating a new row.
 */
package com.zenbezo.minishare.ui.activity.groupchat

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import com.brivanix.zapyago.R

/**
 * @ClassName: ExpressionAdapter
 * @Package: com.zenbezo.minishare.ui.activity.groupchat
 */
class ExpressionAdapter(context: Context, textViewResourceId: Int, objects: List<String>) : ArrayAdapter<String>(
    context, textViewResourceId, objects
) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView: View? = convertView
        if (null == convertView) {
            convertView = View.inflate(context, R.layout.easemod_row_expression, null)
        }

        val imageView = convertView!!.findViewById<View>(R.id.iv_expression) as ImageView
        val key = getItem(position)
        // getIdentifier returns 0 when no drawable in this package has that name, so the lookup
        // itself does not fail on an unknown key.
        val value = context.resources.getIdentifier(key, "drawable", context.packageName)
        imageView.setImageResource(value)

        return convertView
    }
}
