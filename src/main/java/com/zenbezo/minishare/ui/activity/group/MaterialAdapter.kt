/*
 * Adapts a flat list of ChatMessage rows to a RecyclerView. Each message subtype maps to a
 * view-type number. That number selects the holder class and layout in onCreateViewHolder, and
 * onBindViewHolder passes the message to that holder's bind.
 */
package com.zenbezo.minishare.ui.activity.group

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.util.common.AppUtil
import app.chat.model.ChatMarker
import app.chat.model.ChatMessage
import com.brivanix.zapyago.R

class MaterialAdapter constructor(private val activity: Activity, private val callback: ChatMarker)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Editing this list does not notify the RecyclerView. Whoever fills it must call a notify
     * method afterwards.
     */
    val materials: MutableList<ChatMessage> = mutableListOf()

    override fun getItemCount(): Int {
        return materials.size
    }

    override fun getItemViewType(position: Int): Int {
        // Because this when is an expression with no else, these four branches cover every
        // ChatMessage subtype. The numbers must match onCreateViewHolder and
        // MaterialSpanSizeLookup, not the holders' companion viewType.
        return when (materials[position]) {
            is ChatMessage.FileMessage -> 1
            is ChatMessage.TitleMessage -> 0
            is ChatMessage.ShareMessage -> 2
            is ChatMessage.NumberMessage -> 3
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val material = materials[position]
        (holder as BaseMaterialViewHolder).bind(material)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any unmatched type gets an Other holder wrapping a blank View, which binds nothing.
        val holder: BaseMaterialViewHolder = when (viewType) {
            2 -> BaseMaterialViewHolder.GameBannerMaterialViewHolder(AppUtil.inflateLayout(parent, R.layout.listitem_material_item_game_banner))
            1 -> BaseMaterialViewHolder.GameMaterialViewHolder(activity, AppUtil.inflateLayout(parent, R.layout.listitem_material_item_game))
            0 -> BaseMaterialViewHolder.MaterialTitle(AppUtil.inflateLayout(parent, R.layout.listitem_material_item_title))
            3 -> BaseMaterialViewHolder.MaterialError(AppUtil.inflateLayout(parent, R.layout.listitem_material_error), callback)
            else -> BaseMaterialViewHolder.Other(View(parent.context))
        }
        return holder
    }
}
