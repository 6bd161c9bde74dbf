/*
 * Shows the player's substance collection as two scrolling lists built from CompoundTable and
 * PatternLookup entries and the scores saved in the "collection" preferences, with a detail panel
 * that either list can open. refreshSubstanceList rebuilds both lists and the unlocked/total
 * counter. showSubstanceDetail fills the panel from the entry's first slot id, but an entry still
 * at -1 opens a dialog offering a rewarded ad instead. loadRewardedAd keeps the single loaded ad
 * in rewardedAd; watching it to the reward writes 0 for that slot, rebuilds the lists and loads
 * the next ad. The three public button handlers switch tabs, close the panel or return to
 * ChooseMode.
 */
package com.fenrotia.chempuz.activity

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.fenrotia.chempuz.R
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.material.snackbar.Snackbar
import app.billing.CompoundTable
import app.billing.PatternLookup

class Collection : AppCompatActivity() {

    /**
     * Both counters are zeroed and recounted on every refreshSubstanceList pass. totalCount counts
     * only the entries actually listed, so it stops at the beginner limit when the list is cut
     * short there.
     */
    private var unlockedCount = 0
    private var totalCount = 0

    /**
     * These are ten views in layout order, and showSubstanceDetail writes formula part k into
     * formulaTexts[k].
     */
    private lateinit var formulaTexts: Array<TextView>
    /**
     * These are ten slot images in the detail panel; slot j shows stockDrawables[pattern[j]] or
     * the empty-slot picture.
     */
    private lateinit var stockImages: Array<ImageView>
    /**
     * The array position is the code that PatternLookup.getPattern returns, so reordering the
     * entries in onCreate changes what every pattern displays.
     */
    private lateinit var stockDrawables: Array<Drawable>
    /**
     * This is a tap guard. btnBackChooseModeOnClick ignores taps while it is nonzero; its
     * panel-closing branch resets it, and its leaving branch does not because the activity
     * finishes.
     */
    private var busy: Int = 0

    /**
     * This is null until a load succeeds, after a failed load, and after the shown ad is
     * dismissed; showRewardedAdForUnlock falls back to a snackbar while it is null.
     */
    private var rewardedAd: RewardedAd? = null

    /**
     * Left empty, so the system back action does nothing on this screen; leaving goes through
     * btnBackChooseModeOnClick.
     */
    override fun onBackPressed() {
    }

    /**
     * The view and drawable arrays are filled before refreshSubstanceList because the row click
     * listeners it installs lead into showSubstanceDetail, which reads those arrays.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.collection_layout)

        // link code to UI elements in layout file
        formulaTexts = arrayOf(
            findViewById(R.id.txt_formula1c),
            findViewById(R.id.txt_formula2c),
            findViewById(R.id.txt_formula3c),
            findViewById(R.id.txt_formula4c),
            findViewById(R.id.txt_formula5c),
            findViewById(R.id.txt_formula6c),
            findViewById(R.id.txt_formula7c),
            findViewById(R.id.txt_formula8c),
            findViewById(R.id.txt_formula9c),
            findViewById(R.id.txt_formula10c)
        )
        stockImages = arrayOf(
            findViewById(R.id.img_stock0c),
            findViewById(R.id.img_stock1c),
            findViewById(R.id.img_stock2c),
            findViewById(R.id.img_stock3c),
            findViewById(R.id.img_stock4c),
            findViewById(R.id.img_stock5c),
            findViewById(R.id.img_stock6c),
            findViewById(R.id.img_stock7c),
            findViewById(R.id.img_stock8c),
            findViewById(R.id.img_stock9c),
        )

        // Each !! makes onCreate throw if that drawable cannot be loaded.
        stockDrawables = arrayOf(
            ResourcesCompat.getDrawable(
                resources,
                R.drawable.collection_substance_stock_up_noble_gas_element,
                null
            )!!,
            ResourcesCompat.getDrawable(
                resources,
                R.drawable.collection_substance_stock_up_noble_gas_molecule,
                null
            )!!,
            ResourcesCompat.getDrawable(
                resources,
                R.drawable.collection_substance_stock_up_nonmetal_element,
                null
            )!!,
            ResourcesCompat.getDrawable(
                resources,
                R.drawable.collection_substance_stock_up_nonmetal_molecule,
                null
            )!!,
            ResourcesCompat.getDrawable(
                resources,
                R.drawable.collection_substance_stock_up_metal_carbon_element,
                null
            )!!,
            ResourcesCompat.getDrawable(
                resources,
                R.drawable.collection_substance_stock_up_metal_nickel_element,
                null
            )!!,
            ResourcesCompat.getDrawable(
                resources,
                R.drawable.collection_substance_stock_up_metal_nickel_molecule,
                null
            )!!,
            ResourcesCompat.getDrawable(
                resources,
                R.drawable.collection_substance_stock_up_metal_iron_element,
                null
            )!!,
            ResourcesCompat.getDrawable(
                resources,
                R.drawable.collection_substance_stock_up_metal_iron_molecule,
                null
            )!!,
            ResourcesCompat.getDrawable(
                resources,
                R.drawable.collection_substance_stock_up_metal_other_element,
                null
            )!!,
            ResourcesCompat.getDrawable(
                resources,
                R.drawable.collection_substance_stock_up_polyatomic_ion,
                null
            )!!,
            ResourcesCompat.getDrawable(
                resources,
                R.drawable.collection_substance_stock_up_metal_carbon_sp3_compound,
                null
            )!!,
            ResourcesCompat.getDrawable(
                resources,
                R.drawable.collection_substance_stock_up_metal_carbon_sp2_compound,
                null
            )!!,
            ResourcesCompat.getDrawable(
                resources,
                R.drawable.collection_substance_stock_up_metal_carbon_single_atom,
                null
            )!!,
            ResourcesCompat.getDrawable(
                resources,
                R.drawable.collection_substance_stock_up_metal_oxide,
                null
            )!!,
            ResourcesCompat.getDrawable(
                resources,
                R.drawable.collection_substance_stock_up_nonmetal_oxide_acidic,
                null
            )!!,
            ResourcesCompat.getDrawable(
                resources,
                R.drawable.collection_substance_stock_up_nonmetal_oxide_neutral,
                null
            )!!
        )

        refreshSubstanceList()

        // initialize google ads
        MobileAds.initialize(this) {
            // code that will be called after google ads has been initialized
        }

        // load banner ad
        val adView = findViewById<AdView>(R.id.collection_banner_ad_view)
        adView.loadAd(AdRequest.Builder().build())

        loadRewardedAd()
    }

    /**
     * The load is asynchronous and the result reaches rewardedAd only when a callback fires, so a
     * tap soon after onCreate can still find it null.
     */
    private fun loadRewardedAd() {
        RewardedAd.load(
            this,
            "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
            AdRequest.Builder().build(),
            object : RewardedAdLoadCallback() {
                override fun onAdLoaded(rewardedAd: RewardedAd) {
                    this@Collection.rewardedAd = rewardedAd
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    // unable to load ad
                    this@Collection.rewardedAd = null
                }
            }
        )
    }

    /**
     * Rebuilds both lists from scratch for indices 0 until variantCount. Every listed entry gets a
     * row in the collected list, and each entry whose saved value is -1 or 0 also gets a row in
     * the remaining list. A positive value counts as unlocked and gets the status mark, 0 shows
     * the name, and -1 shows ???. For example, index 6 with value 0 is labelled "007" plus its
     * name in both lists.
     */
    private fun refreshSubstanceList() {
        unlockedCount = 0
        totalCount = 0
        val sharedPreferences = getSharedPreferences("collection", Context.MODE_PRIVATE)
        val compoundTable = CompoundTable()
        val patternLookup = PatternLookup()

        val variantCount = patternLookup.getVariantCount()
        val limit = patternLookup.getRestrictedLimit()

        val collectedList = findViewById<LinearLayout>(R.id.collection_substance_recyclerview_layout)
        val remainList = findViewById<LinearLayout>(R.id.collection_remain_substance_layout)
        collectedList.removeAllViews()
        remainList.removeAllViews()

        for (i in 0..<variantCount) {
            // Example with limit 10: if entries 0 to 9 were all positive, is_beginner is saved as
            // false and listing continues; if any of them is 0 or -1, the list ends after ten
            // entries. When variantCount is not above limit, this branch never runs.
            if (i == limit) { // now reach beginner limit
                if (totalCount == unlockedCount) { // all unlocked before disabling is_beginner
                    val editor = sharedPreferences.edit()
                    editor.putBoolean("is_beginner", false)
                    editor.apply()
                } else { // first goal not reached
                    break
                }
            }

            // Two separate rows are inflated because a view can have only one parent. remainLayout
            // is simply dropped when the entry counts as unlocked.
            val layout = layoutInflater.inflate(R.layout.collection_substance_recyclerview, null)
            val remainLayout = layoutInflater.inflate(R.layout.collection_substance_recyclerview, null)

            val bestSavedValue = compoundTable.getBestSavedValue(i, sharedPreferences)

            collectedList.addView(layout)
            val collectedImage =
                layout.findViewById<ImageView>(R.id.collection_substance_recyclerview_imageview1)
            // The index travels in the tag as a string and is parsed back in the listener, so each
            // row opens its own entry.
            collectedImage.setTag(
                i.toString()
            )
            collectedImage
                .setOnClickListener { view ->
                    showSubstanceDetail((view.getTag() as String).toInt())
                }
            // Only a positive saved value counts as unlocked. Both -1 and 0 fall to the else
            // branch and are counted only in totalCount.
            if (bestSavedValue != -1 && bestSavedValue != 0) {
                unlockedCount++
                totalCount++
                layout.findViewById<TextView>(R.id.collection_substance_recyclerview_status).setText("\u3007")
                // padStart makes the label number 1-based and three digits wide, so index 0
                // becomes "001" and index 11 becomes "012".
                val name = compoundTable.getCompoundName(compoundTable.getSlotIds()[i][0])
                val entryLabel =
                    (i + 1).toString().padStart(3, '0') + " " + name
                layout.findViewById<TextView>(R.id.collection_substance_recyclerview_substance_name)
                    .setText(entryLabel)
            } else {
                totalCount++
                var entryLabel = (i + 1).toString().padStart(3, '0')
                if (bestSavedValue == -1) {
                    entryLabel += " ???"
                } else {
                    val name = compoundTable.getCompoundName(compoundTable.getSlotIds()[i][0])
                    entryLabel += " " + name
                }
                layout.findViewById<TextView>(R.id.collection_substance_recyclerview_substance_name)
                    .setText(entryLabel)

                remainList.addView(remainLayout)
                remainLayout.findViewById<TextView>(R.id.collection_substance_recyclerview_substance_name)
                    .setText(entryLabel)
                val remainImage =
                    remainLayout.findViewById<ImageView>(R.id.collection_substance_recyclerview_imageview1)
                remainImage
                    .setTag(
                        i.toString()
                    )
                remainImage
                    .setOnClickListener { view ->
                        showSubstanceDetail((view.getTag() as String).toInt())
                    }
            }
        }

        // This is also true when no entry was listed, since 0 equals 0. The remaining tab then
        // becomes a rate-us panel whose button opens the app's store page.
        if (unlockedCount == totalCount) {
            findViewById<Button>(R.id.collection_view_remain_substance_button).setText(R.string.rate_us)
            remainList.removeAllViews()
            val rateUsLayout = layoutInflater.inflate(R.layout.colection_rate_us, null)
            rateUsLayout.findViewById<View>(R.id.collection_rate_us_button)
                .setOnClickListener {
                    val viewIntent =
                        Intent(
                            "android.intent.action.VIEW",
                            Uri.parse("https://play.google.com/store/apps/details?id=com.fenrotia.chempuz")
                        )
                    startActivity(viewIntent)
                }
            remainList.addView(rateUsLayout)
        }

        // Every rebuild, including the one after an ad reward, returns to the collection tab with
        // the detail panel hidden.
        findViewById<View>(R.id.collection_substance_recyclerview_scrollview).setVisibility(View.VISIBLE)
        findViewById<View>(R.id.collection_substance_recyclerview_scrollview).bringToFront()
        findViewById<View>(R.id.collection_remain_substance_scrollview).setVisibility(View.INVISIBLE)
        findViewById<View>(R.id.collection_substance_draw).setVisibility(View.INVISIBLE)

        // update percentage
        val percentageFormat = "$unlockedCount/$totalCount"
        // The text is a count rather than a percentage; for example, 7 unlocked of 12 listed shows
        // "7/12".
        findViewById<TextView>(R.id.collection_percentage).setText(percentageFormat)
    }

    /**
     * idx is the list position taken from the row tag. Any saved value other than -1, including 0,
     * opens the detail panel.
     */
    private fun showSubstanceDetail(idx: Int) {
        val sharedPreferences = getSharedPreferences("collection", Context.MODE_PRIVATE)
        val compoundTable = CompoundTable()

        // first id of the substance is used as its main slot
        val slotId = compoundTable.getSlotIds()[idx][0]

        val bestSavedValue = compoundTable.getBestSavedValue(idx, sharedPreferences)
        if (bestSavedValue == -1) {
            // not unlocked yet
            showUnlockDialog(slotId) // show alert dialog offering a reward ad to unlock
        } else {
            val drawable = compoundTable.getIcon(slotId, resources)
            val name = compoundTable.getCompoundName(slotId)
            val mass = compoundTable.getMolarMass(slotId).toString()
            val completeMass = "$mass g/mol"

            // show draw substance part
            findViewById<View>(R.id.collection_substance_draw).setVisibility(View.VISIBLE)

            // set compound name
            val substanceNameTextView =
                findViewById<TextView>(R.id.collection_substance_draw_substance_name)
            substanceNameTextView.setText(name)

            // set compound mass
            val massTextView = findViewById<TextView>(R.id.collection_substance_draw_mass)
            massTextView.setText(completeMass)

            // loop through current formula, display text according to current formula
            val formula = compoundTable.getFormula(slotId)

            // clear previous element texts
            for (i in formulaTexts.indices) {
                // Clearing first is needed because a shorter formula would otherwise leave text
                // from the previously shown substance in the higher views.
                formulaTexts[i].setText("")
            }
            for (i in formula.indices) {
                formulaTexts[i].setText(formula[i])
            }

            // clear previous stock up images
            for (i in 0..<10) {
                // Resetting all ten slots keeps images from the previous substance out of
                // positions the new pattern does not reach.
                stockImages[i].setImageDrawable(
                    ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.collection_substance_stock_up_empty_slot,
                        null
                    )
                )
            }
            val patternLookup = PatternLookup()
            // Each pattern value indexes stockDrawables, so it must stay below 17. For example,
            // [2, 2, 10] shows the nonmetal element image in slots 0 and 1 and the polyatomic ion
            // image in slot 2.
            val stockUpIndices = patternLookup.getPattern(slotId)
            for (j in stockUpIndices.indices) {
                stockImages[j].setImageDrawable(stockDrawables[stockUpIndices[j]])
            }

            val substanceImage = findViewById<ImageView>(R.id.collection_substance_draw_image)
            substanceImage.setImageDrawable(drawable)
        }
    }

    /**
     * Tab switch: the active tab's button gets full alpha, the other gets 0.5, and the detail
     * panel closes.
     */
    fun btnShowSubstanceCollectionOnClick(view: View) {
        findViewById<View>(R.id.collection_substance_recyclerview_scrollview).setVisibility(View.VISIBLE)
        findViewById<View>(R.id.collection_view_substance_collection_button).setAlpha(1f)
        findViewById<View>(R.id.collection_remain_substance_scrollview).setVisibility(View.INVISIBLE)
        findViewById<View>(R.id.collection_view_remain_substance_button).alpha = 0.5f
        findViewById<View>(R.id.collection_substance_draw).setVisibility(View.INVISIBLE)
    }

    /**
     * This mirrors btnShowSubstanceCollectionOnClick with the two scroll views and button alphas
     * swapped.
     */
    fun btnShowSubstanceRemainOnClick(view: View) {
        findViewById<View>(R.id.collection_substance_recyclerview_scrollview).setVisibility(View.INVISIBLE)
        findViewById<View>(R.id.collection_view_substance_collection_button).alpha = 0.5f
        findViewById<View>(R.id.collection_remain_substance_scrollview).setVisibility(View.VISIBLE)
        findViewById<View>(R.id.collection_view_remain_substance_button).alpha = 1f
        findViewById<View>(R.id.collection_substance_draw).setVisibility(View.INVISIBLE)
    }

    /**
     * A tap while the detail panel is open only closes the panel; a tap with it hidden returns to
     * ChooseMode with a fade.
     */
    fun btnBackChooseModeOnClick(view: View) {
        if (busy == 0) {
            busy++

            if (findViewById<View>(R.id.collection_substance_draw).getVisibility() == View.VISIBLE) {
                findViewById<View>(R.id.collection_substance_draw).setVisibility(View.INVISIBLE)
                busy = 0
            } else {
                val backIntent = Intent(this, ChooseMode::class.java)
                startActivity(backIntent)
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                finish()
            }
        }
    }

    /**
     * The prompt is wrapped in a TextView so its size, color and padding can be set. The only
     * button starts the ad flow with this slot id.
     */
    private fun showUnlockDialog(slotId: Int) {
        if (busy == 0) {
            busy = 1
            val promptText = getString(R.string.insufficient_progress_to_unlock_substance)
            val message = TextView(this)
            message.text = promptText
            message.textSize = 20f
            message.setTextColor(ContextCompat.getColor(this, R.color.white))
            message.setPadding(24, 48, 24, 0)
            val builder =
                AlertDialog.Builder(this)
                    .setView(message)
                    .setPositiveButton(getString(R.string.watch_ad)) { dialog, which ->
                        showRewardedAdForUnlock(slotId)
                    }
            builder.create()
            builder.show()
            busy = 0
        }
    }

    /**
     * The lambda passed to show runs when the user earns the reward, not on dismissal, so closing
     * the ad early writes nothing.
     */
    private fun showRewardedAdForUnlock(slotId: Int) {
        if (rewardedAd != null) {
            val shownAd = rewardedAd
            rewardedAd?.setFullScreenContentCallback(object : FullScreenContentCallback() {
                override fun onAdShowedFullScreenContent() {
                    // ad showed
                }

                override fun onAdDismissedFullScreenContent() {
                    // Cleared so the same ad object is not shown twice, and a later tap falls to
                    // the snackbar branch until a new ad loads. A replacement that loaded while
                    // this ad was showing is kept.
                    if (rewardedAd === shownAd) rewardedAd = null // after closing this fullscreen ad, destroy it
                }
            })

            rewardedAd?.show(this) {
                // disable click on this relative layout while the substances are being refreshed in list
                findViewById<RelativeLayout>(R.id.collection_layout_relative_layout).isEnabled = false

                val sharedPreferences = getSharedPreferences("collection", Context.MODE_PRIVATE)
                val editor = sharedPreferences.edit()
                // The key is the slot id as a string, and the value is 0. If getBestSavedValue
                // reads this key, the entry leaves the -1 state: its name appears and its detail
                // opens, but it stays outside the unlocked count.
                editor.putInt(slotId.toString(), 0) // unlock
                // commit writes synchronously, so the refreshSubstanceList call that follows reads
                // the new value.
                editor.commit()

                refreshSubstanceList()

                // enable click on this relative layout again after the list is refreshed
                findViewById<RelativeLayout>(R.id.collection_layout_relative_layout).isEnabled = true

                // after user watch ad, start loading reward ad again
                loadRewardedAd()
            }
        } else {
            // This is reached when no ad has loaded yet or the last one was dismissed before a
            // reload finished.
            val snackbar = Snackbar.make(
                findViewById(R.id.collection_layout_relative_layout),
                getResources().getString(R.string.failed_to_load_ad_please_try_again_after_1_minute), Snackbar.LENGTH_LONG
            )
            snackbar.show()
        }
    }
}
