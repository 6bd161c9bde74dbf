/*
 * Lets the player pick one of thirteen practice levels, show its title, best score, play count and
 * note, and then open the practice screen or go back to mode selection. onCreate wires the level
 * buttons, shows the level passed in, and locks each level whose compounds are not all in the
 * saved "collection" preferences. showLevelInfo, buildUnlockMessage and btnToPractice all read the
 * shared levelPlayable and currentLevel state. The transitionState counter makes every handler
 * ignore input once a screen change has started.
 */
package com.fenrotia.chempuz.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat

import com.fenrotia.chempuz.R

import com.google.android.material.snackbar.Snackbar

import app.billing.CompoundTable
import app.billing.QuestionSelector

import java.util.ArrayList
import java.util.Locale

class PracticeChoose : AppCompatActivity() {

    /**
     * Index (0 to 12) of the highlighted level, used with focusedImageViews, btnImageViews and
     * levelPlayable alike.
     */
    private var currentLevel = 0

    /**
     * One flag per level button, all true at first; onCreate clears the flags of locked levels.
     */
    private val levelPlayable = Array(13) { true }

    /**
     * Stays 0 until a navigation begins; after the first increment all click handlers do nothing.
     */
    private var transitionState: Int = 0
    /**
     * Highlight overlays, indexed by level like btnImageViews.
     */
    private lateinit var focusedImageViews: Array<ImageView>
    private lateinit var btnImageViews: Array<ImageView>

    // Back button is disabled on this screen.
    override fun onBackPressed() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.practice_choose)
        focusedImageViews =
            arrayOf(
                findViewById(R.id.img_all_focused),
                findViewById(R.id.img_1_focused),
                findViewById(R.id.img_2_focused),
                findViewById(R.id.img_3_focused),
                findViewById(R.id.img_4_focused),
                findViewById(R.id.img_5_focused),
                findViewById(R.id.img_6_focused),
                findViewById(R.id.img_7_focused),
                findViewById(R.id.img_8_focused),
                findViewById(R.id.img_9_focused),
                findViewById(R.id.img_10_focused),
                findViewById(R.id.img_others_focused),
                findViewById(R.id.img_weak_focused))

        btnImageViews =
            arrayOf(
                findViewById(R.id.img_all_onP_choose),
                findViewById(R.id.img_1_onP_choose),
                findViewById(R.id.img_2_onP_choose),
                findViewById(R.id.img_3_onP_choose),
                findViewById(R.id.img_4_onP_choose),
                findViewById(R.id.img_5_onP_choose),
                findViewById(R.id.img_6_onP_choose),
                findViewById(R.id.img_7_onP_choose),
                findViewById(R.id.img_8_onP_choose),
                findViewById(R.id.img_9_onP_choose),
                findViewById(R.id.img_10_onP_choose),
                findViewById(R.id.img_others_onP_choose),
                findViewById(R.id.img_weak_onP_choose))

        for (i in btnImageViews.indices) {
            // The tag holds the level index so onLevelImageClick can read it back with a cast.
            btnImageViews[i].tag = i
            btnImageViews[i].setOnClickListener { view -> onLevelImageClick(view) }
        }

        // With no "level_send" extra the screen opens on level 0.
        currentLevel = intent.getIntExtra("level_send", 0)
        showLevelInfo(currentLevel)

        // a level stays locked until every compound it uses is in the collection
        val sharedPreferences = getSharedPreferences("collection", Context.MODE_PRIVATE)
        // Level buttons 0 and 12 are never checked by this loop, so it cannot lock them.
        val qs = QuestionSelector()
        val ctIns = CompoundTable()
        val levelIds = qs.ids
        // ids[i] belongs to level i + 1. The check stops at the first compound missing
        // from the collection, and half alpha marks the level as locked.
        for (i in levelIds.indices) {
            for (compoundId in levelIds[i]) {
                //find in collection
                val currentLabel = ctIns.getSlotIndexArray()[compoundId]
                if (ctIns.getBestSavedValue(currentLabel, sharedPreferences) == -1) {
                    levelPlayable[i + 1] = false
                    btnImageViews[i + 1].alpha = 0.5f
                    break
                }
            }
        }
    }

    private fun buildUnlockMessage(level: Int): String {
        // Levels 0 and 12 have no unlock condition, so they get an empty message.
        if (level == 0 || level == 12) {
            return ""
        }

        val sharedPreferences = getSharedPreferences("collection", Context.MODE_PRIVATE)
        val qs = QuestionSelector()
        val ctIns = CompoundTable()
        // Only the language code is compared, so any Japanese locale variant uses the Japanese
        // text.
        val isJapanese =  Locale.getDefault().language==Locale.JAPANESE.language
        var condition:String=""
        val levelIds = qs.ids
        var countNotObtained = 0
        if(isJapanese) {
            for (compoundId in levelIds[level - 1]) {
                val label = ctIns.getSlotIndexArray()[compoundId]
                if (ctIns.getBestSavedValue(label,sharedPreferences) == -1) {
                    if(countNotObtained>=1) condition+="、"
                    // Labels are shown 1-based and padded to three digits, so label 4 becomes
                    // "005".
                    condition += (label+1).toString().padStart(3,'0')
                    countNotObtained += 1
                    // At most two missing compounds are named, then a trailing marker stands for
                    // the rest and the scan stops.
                    if(countNotObtained>=2){
                        condition +="など"
                        break
                    }
                }
            }
            condition+="を見つけると開放"
        }else{
            // Example: with labels 4 and 20 missing, the result is "Playable after making 005,
            // 021, etc."; with only label 4 missing it is "Playable after making 005."
            condition+="Playable after making "
            for (compoundId in levelIds[level - 1]) {
                val label = ctIns.getSlotIndexArray()[compoundId]
                if (ctIns.getBestSavedValue(label,sharedPreferences) == -1) {
                    if(countNotObtained>=1) condition+=", "
                    condition += (label+1).toString().padStart(3,'0')
                    countNotObtained += 1
                    if(countNotObtained>=2) {
                        condition = "$condition, etc"
                        break
                    }
                }
            }
            condition+="."
        }

        return condition
    }

    private fun onLevelImageClick(view: View) {
        val level = view.tag as Int
        showLevelInfo(level)
    }

    private fun showLevelInfo(level: Int) {
        // Ignored once a transition is under way, so a late tap cannot change the display.
        if (transitionState == 0) {
            val isJapanese =  Locale.getDefault().language==Locale.JAPANESE.language
            var bestScoreString = ""
            var playedString = ""
            var playedTimesString = ""
            if (isJapanese) {
                bestScoreString = "ベストスコア："
                playedString = "プレイ回数："
                playedTimesString = "回"
            } else {
                bestScoreString = "Best Score : "
                playedString = "played : "
                playedTimesString = " times"
                // Non-Japanese locales swap the images of buttons 0, 11 and 12.
                btnImageViews[0].setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.title_1_2, null))
                btnImageViews[11].setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.title_12, null))
                btnImageViews[12].setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.title_13, null))

            }
            val title = findViewById<TextView>(R.id.title_levelInfo)
            // The title array has thirteen entries, one for each level index.
            title.text = resources.getString(
                intArrayOf(
                    R.string.title_1_1, R.string.title_1_2, R.string.title_2, R.string.title_3,
                    R.string.title_4, R.string.title_5, R.string.title_6, R.string.title_7,
                    R.string.title_8, R.string.title_9, R.string.title_10, R.string.title_11, R.string.title_12
                )[level])
            val bestScoreTV = findViewById<TextView>(R.id.bestScore_levelInfo)
            val spEntry = getSharedPreferences("best_scoreP", Context.MODE_PRIVATE)
            // The best score is stored as a string keyed by the level number, shown as "---" until
            // one exists.
            bestScoreTV.text = "$bestScoreString ${spEntry.getString(level.toString(), "---")}"
            findViewById<TextView>(R.id.playTimes_levelInfo).text =
                "$playedString${spEntry.getString("played_times$level", "0")}$playedTimesString"

            // The previous highlight is hidden before currentLevel changes. On the first call from
            // onCreate both indices are the same, so only the show takes effect.
            focusedImageViews[currentLevel].visibility = View.INVISIBLE
            currentLevel = level
            focusedImageViews[currentLevel].visibility = View.VISIBLE

            val comment = findViewById<TextView>(R.id.comment)
            comment.text = if (levelPlayable[level]) {
                val commentIds = intArrayOf(
                    R.string.comment_1_1, R.string.comment_1_2, R.string.comment_2, R.string.comment_3,
                    R.string.comment_4, R.string.comment_5, R.string.comment_6, R.string.comment_7,
                    R.string.comment_8, R.string.comment_9, R.string.comment_10
                )
                // commentIds covers levels 1 to 11 through level - 1; levels 0 and 12 get an empty
                // note.
                if (level == 0 || level == 12) ""
                else resources.getString(commentIds[level - 1])
            } else {
                buildUnlockMessage(level)
            }
        }
    }

    fun btnBackChooseModeOnClick3(view: View) {
        if (transitionState == 0){
            // Raising the counter before startActivity stops a second tap from launching another
            // screen.
            transitionState++
            val transitionIntent = Intent(this, ChooseMode::class.java)
            startActivity(transitionIntent)
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            finish()
        }
    }


    fun btnToPractice(view: View) {
        if (transitionState == 0) {
            // A locked level gives a message instead of a transition, and transitionState stays 0.
            if (levelPlayable[currentLevel]) {
                transitionState++
                val playableLevels = ArrayList<Int>()
                // Example: with levels 3 and 7 locked, the extra holds 0, 1, 2, 4, 5, 6 and 8 to
                // 12.
                for (i in levelPlayable.indices) if (levelPlayable[i]) playableLevels.add(i)
                val activeLevels = IntArray(playableLevels.size)
                for (i in activeLevels.indices) activeLevels[i] = playableLevels[i]
                val intent = Intent(this, com.fenrotia.chempuz.activity.Practice::class.java)
                intent.putExtra("playableLevels", activeLevels)
                intent.putExtra("level_send", currentLevel)
                startActivity(intent)
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                finish()
            } else {
                // Shows the same unlock message that the level info area displays for this level.
                val snackbarText = buildUnlockMessage(currentLevel)
                Snackbar.make(findViewById(R.id.snackbar), snackbarText, Snackbar.LENGTH_LONG).show()
            }
        }
    }

}
