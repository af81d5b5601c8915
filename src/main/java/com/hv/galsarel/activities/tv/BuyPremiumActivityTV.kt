/*
 * Shows a TV screen that asks the user to buy premium on their phone. The screen shows a
 * background, a QR code image and a message picked from the launch source that `start` puts into
 * the intent. `onCreate` reads that source, falling back to the default value, and chooses one of
 * three strings for it. The screen closes itself once a premium status change leaves the user
 * premium.
 */
package com.hv.galsarel.activities.tv

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import app.annotations.ActivityName
import com.hv.galsarel.R
import common.TvMenuActivity

@ActivityName(simpleActivityName = "Buy Premium")
class BuyPremiumActivityTV : TvMenuActivity() {
    override fun getNavigationType(): Int {
        return 2
    }

    override fun onPremiumStatusChanged() {
        super.onPremiumStatusChanged()
        // The screen closes only when the change made the user premium; a change that leaves them
        // non-premium keeps it open.
        if (isPremium()) {
            finish()
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The launch is tracked only on a fresh start, so recreation with saved state does not log
        // it again.
        if (savedInstanceState == null) {
            trackLaunchEvent("tv_buy_premium", System.currentTimeMillis())
        }

        setContentView(R.layout.activity_tv_download)
        findViewById<ImageView>(R.id.bg).setImageResource(R.drawable.rio_activity_bg)
        findViewById<ImageView>(R.id.qr).setImageResource(R.drawable.rio_qr_code)

        // A missing extra gives KEY_SOURCE_DEFAULT. Any other value matches no branch, so mainText
        // keeps whatever the layout gives it.
        when (intent.getIntExtra(KEY_SOURCE, KEY_SOURCE_DEFAULT)) {
            KEY_SOURCE_EQ -> findViewById<TextView>(R.id.mainText).setText(R.string.tv_buy_on_phone_eq)
            KEY_SOURCE_DEFAULT -> findViewById<TextView>(R.id.mainText).setText(R.string.tv_buy_on_phone)
            KEY_SOURCE_BGCHANGER -> findViewById<TextView>(R.id.mainText).setText(R.string.tv_buy_on_phone_bg)
        }

        findViewById<TextView>(R.id.qrCodeText).setText(R.string.tv_buy_on_phone_qrcode)
    }

    companion object {

        const val KEY_SOURCE = "source"

        const val KEY_SOURCE_EQ = 1
        const val KEY_SOURCE_DEFAULT = 2
        const val KEY_SOURCE_BGCHANGER = 3

        /**
         * With a null context nothing is started.
         */
        fun start(context: Context?, source: Int) {
            context?.startActivity(Intent(context, BuyPremiumActivityTV::class.java).putExtra(KEY_SOURCE, source))
        }
    }

}
