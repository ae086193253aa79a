/*
 * Initializes the mobile ads SDK once when the application process starts.
 */
package uy.com.branovio.blockapp.application

import android.app.Application
import com.google.android.gms.ads.MobileAds

class BlockApp : Application() {

    override fun onCreate() {
        super.onCreate()

        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX")

    }
}
