/*
 * Shows a fixed list of apps in a RecyclerView, each row with the app's name and its installed
 * icon. The icon lookup in onBindViewHolder uses the context saved in onCreateViewHolder, so a
 * holder must be created before it is bound. If the package is not installed, the row shows the
 * lock drawable instead.
 */
package uy.com.branovio.blockapp.adapters

import android.content.Context
import android.content.pm.PackageManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import uy.com.branovio.blockapp.R
import uy.com.branovio.blockapp.models.App

class AppNamesAdapter(private val apps: List<App>) : RecyclerView.Adapter<AppNamesAdapter.AppsViewHolder>() {

    /**
     * Assigned in onCreateViewHolder from the parent view, then read by onBindViewHolder for
     * package manager lookups.
     */
    private lateinit var context: Context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppsViewHolder {

        context = parent.context

        val view = LayoutInflater.from(parent.context).inflate(
                R.layout.item_recycler_view_unlock,
                parent,
                false)

        return AppsViewHolder(view)
    }

    override fun onBindViewHolder(holder: AppsViewHolder, position: Int) {
        holder.name.text = getItem(position).name

        try {
            // Throws NameNotFoundException when no installed package has this name.
            val icon = context.packageManager.getApplicationIcon(getItem(position).packageName)
            holder.icon.setImageDrawable(icon)

        } catch (e: PackageManager.NameNotFoundException) {
            // Fallback icon for an app that is no longer installed.
            holder.icon.setImageResource(R.drawable.ic_lock)
        }

    }

    override fun getItemCount(): Int = apps.size


    private fun getItem(index: Int): App {
        return apps[index]
    }

    class AppsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var name: TextView = view.findViewById(R.id.name)
        var icon: ImageView = view.findViewById(R.id.icon)

    }
}
