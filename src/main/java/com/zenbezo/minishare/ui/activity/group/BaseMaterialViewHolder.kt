/*
 * Defines the RecyclerView row holders for the game material list: one subclass per kind of
 * ChatMessage row, plus an empty fallback. Each holder looks up its child views once in its
 * constructor. In bind, it casts the message to the subtype it expects, fills the views and
 * attaches a click listener that receives the holder itself. MaterialAdapter picks the subclass
 * from its own view-type numbers, so a holder is only given the message subtype it casts to.
 */
package com.zenbezo.minishare.ui.activity.group

import android.app.Activity
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.chat.model.BannerClickListener
import app.chat.model.ChatMarker
import app.chat.model.ChatMessage
import app.chat.model.MaterialErrorClickListener as ErrorRetryClickListener
import app.chat.model.GameClickListener2 as GameClickListener
import app.chat.model.MaterialErrorTapListener as NoWebClickListener
import app.screen.ScreenMetrics
import com.bumptech.glide.Glide
import com.brivanix.zapyago.R

sealed class BaseMaterialViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Called on every bind and rebind. Row views are reused, so anything not set here keeps the
     * values from an earlier bind.
     */
    abstract fun bind(material: ChatMessage)

    class Other(view: View) : BaseMaterialViewHolder(view) {
        override fun bind(material: ChatMessage) {
            //do nothing
        }
    }

    class MaterialError(view: View, @JvmField val callback: ChatMarker) : BaseMaterialViewHolder(view) {
        companion object {
            val viewType: Int = 0
        }

        private val messageView: TextView = view.findViewById<View>(R.id.error_msg) as TextView
        private val iconView : ImageView = view.findViewById<View>(R.id.icon) as ImageView

        override fun bind(material: ChatMessage) {
            // Throws ClassCastException for anything other than a NumberMessage. The adapter
            // routes only NumberMessage rows to this holder.
            material as ChatMessage.NumberMessage
            // Only codes 1 and 10 are handled. GroupFirstViewModel emits 1 when offline. Any other
            // number leaves the text, icon and listener as they were.
            when (material.number) {
                1 -> {
                    messageView.setText(R.string.comm_no_web)
                    iconView.setImageResource(R.drawable.no_network)
                    view.setOnClickListener(NoWebClickListener(this))
                }

                10 -> {
                    iconView.setImageResource(R.drawable.no_network)
                    messageView.setText(R.string.other_error_and_retry)
                    view.setOnClickListener(ErrorRetryClickListener(this))
                }
            }

        }
    }

    class GameMaterialViewHolder(@JvmField val activity: Activity, view: View) : BaseMaterialViewHolder(view) {
        companion object {
            val viewType: Int = 0
        }

        @JvmField val imageView: ImageView = view.findViewById<View>(R.id.image) as ImageView
        private val titleView: TextView = view.findViewById<View>(R.id.title) as TextView
        private val usersView: TextView = view.findViewById<View>(R.id.users) as TextView

        /**
         * Expects a FileMessage; any other subtype makes the cast throw.
         */
        override fun bind(material: ChatMessage) {
            material as ChatMessage.FileMessage
            titleView.text = material.name
            // GroupFirstViewModel fills duration from the JSON field users, so this shows a user
            // count.
            usersView.text = material.duration.toString()
            Glide.with(view.context).load(Uri.parse(material.thumb)).into(imageView)
            // The listener gets both this holder, which exposes activity and imageView, and the
            // bound message.
            view.setOnClickListener(GameClickListener(this, material))

        }
    }

    class GameBannerMaterialViewHolder(view: View) : BaseMaterialViewHolder(view) {
        companion object {
            val viewType: Int = 0
        }
        private val bannerView: ImageView = view.findViewById<View>(R.id.image) as ImageView
        @JvmField val playStoreHttpsUrl = "https://play.google.com/store/apps/details?"
        @JvmField val playStoreHttpUrl = "http://play.google.com/store/apps/details?"
        @JvmField val marketUrl = "market://details?"


        override fun bind(material: ChatMessage) {
            val params = bannerView.layoutParams
            // Keeps the banner at a 271:100 width-to-height ratio using integer division. For
            // example, a 1080 px wide screen gives 108000 / 271 = 398 px.
            params.height = ScreenMetrics.getInstance().screenWidth * 100 / 271
            bannerView.layoutParams = params

            // The layout height is set before the cast, so it is applied even if the cast then
            // throws.
            material as ChatMessage.ShareMessage
            Glide.with(view.context).load(Uri.parse(material.thumb)).into(bannerView)
            view.setOnClickListener(BannerClickListener(this, material))

        }
    }

    class MaterialTitle(view: View) : BaseMaterialViewHolder(view) {
        private val titleView: TextView = view.findViewById<View>(R.id.title) as TextView
        override fun bind(material: ChatMessage) {
            // Only the title text is set; titles have no click listener.
            material as ChatMessage.TitleMessage
            titleView.text = material.title
        }
    }

}
