/*
 * Backs a ListView of installed apps. Apps selected for blocking show in full colour, and the rest
 * are shown greyscale at 40% opacity. A row click goes to the MainContract.View as the position
 * and its App. setHighlighted changes an app's selected flag and redraws the list. The apps list
 * is the same object the ArrayAdapter reads, so updateInstalledApps changes it in place. onDestroy
 * clears the view reference, after which clicks do nothing.
 */
package uy.com.branovio.blockapp.adapters

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import uy.com.branovio.blockapp.R
import uy.com.branovio.blockapp.main.MainContract
import uy.com.branovio.blockapp.models.App

class AppsAdapter(context: Context,
                  var view: MainContract.View?,
                  private val apps: ArrayList<App>) : ArrayAdapter<App>(context, 0, apps), MainContract.View.Adapter {

    /**
     * A saturation of 0 turns the colour matrix into greyscale; one filter object is shared by
     * every unselected row.
     */
    private val blackAndWhiteFilter = ColorMatrixColorFilter(ColorMatrix()
            .apply { setSaturation(0f) })

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Reuses a recycled row when one is given, otherwise inflates a new one.
        var rowView: View? = convertView

        if (rowView == null) {
            rowView = LayoutInflater.from(context).inflate(R.layout.item_app, parent, false)
        }

        val item = getItem(position)

        // Both branches set the filter and both alphas, because a recycled row keeps whatever
        // state its previous app left on it.
        if (item.selectedForBlock) {
            rowView!!.findViewById<ImageView>(R.id.appIcon).colorFilter = null
            rowView.findViewById<ImageView>(R.id.appIcon).alpha = 1f
            rowView.findViewById<TextView>(R.id.appName).alpha = 1f
        } else {
            rowView!!.findViewById<ImageView>(R.id.appIcon).colorFilter = blackAndWhiteFilter
            rowView.findViewById<ImageView>(R.id.appIcon).alpha = 0.4f
            rowView.findViewById<TextView>(R.id.appName).alpha = 0.4f
        }

        try {
            val icon = context.packageManager.getApplicationIcon(item.packageName)
            rowView.findViewById<ImageView>(R.id.appIcon).setImageDrawable(icon)

        } catch (e: PackageManager.NameNotFoundException) {
            rowView.findViewById<ImageView>(R.id.appIcon).setImageResource(R.drawable.ic_lock)

        }

        rowView.findViewById<TextView>(R.id.appName).text = item.name

        // Captures position and looks the item up again at click time; the safe call skips the
        // callback once onDestroy has nulled the view.
        rowView.setOnClickListener { view?.onItemClicked(position, getItem(position)) }

        return rowView
    }

    fun updateInstalledApps(listOfApps: List<App>) {
        // Clears and refills the same list instead of replacing it, because the ArrayAdapter
        // superclass holds a reference to this list.
        apps.clear()
        listOfApps.forEach { apps.add(it) }

        notifyDataSetChanged()
    }

    override fun setHighlighted(position: Int, selectedForBlock: Boolean) {
        // Position indexes the backing list directly, so an index outside the list throws.
        apps[position].selectedForBlock = selectedForBlock
        notifyDataSetChanged()
    }

    override fun onDestroy() {
        view = null
    }
}
