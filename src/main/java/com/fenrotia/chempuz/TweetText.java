/*
 * Builds share links: each method joins localized message pieces from the given Resources with the
 * values passed in, URL-encodes the text, hashtag and app link, and returns a share URL to open in
 * a browser. The puzzle and practice texts change wording on whether the score reached the old
 * best. The collection text changes on whether everything is collected.
 */
package com.fenrotia.chempuz;

import android.content.res.Resources;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class TweetText {
    Resources res;
    TweetText(Resources resources){
        res = resources;
    }

    public String get_tweet_puzzle(double score, double old_best_score){
        String str_tweet = res.getString(R.string.pz_msg1) + score + res.getString(R.string.pz_msg2);
        // A score equal to the old best still takes the best-score wording.
        if(score>=old_best_score) str_tweet += res.getString(R.string.pz_msg3);
        else str_tweet += res.getString(R.string.pz_msg4) + old_best_score + res.getString(R.string.pz_msg5);
        String str_hash_tag = res.getString(R.string.hash_tag);
        String app_url = res.getString(R.string.app_url);
        try {
            str_hash_tag = URLEncoder.encode(str_hash_tag, "UTF-8");
            app_url = URLEncoder.encode(app_url, "UTF-8");
            str_tweet  = URLEncoder.encode(str_tweet, "UTF-8");
            // The "+" is an encoded space between the message and the hashtag in the text
            // parameter.
            return "https://twitter.com/share?text=" + str_tweet + "+" + str_hash_tag + "&url=" +app_url;
        } catch (UnsupportedEncodingException e) {
            return "https://twitter.com/share?text=" + str_tweet + str_hash_tag + app_url; //そのまま
        }
    }

    public String get_tweet_practice(double score, double old_best_score,
                                     int played_times, int number_mistakes, String str_time, String str_level){
        String str_tweet = res.getString(R.string.pr_msg1) + str_level
                + res.getString(R.string.pr_msg2) + score+ res.getString(R.string.pr_msg3);
        if(score>=old_best_score) str_tweet += res.getString(R.string.pr_msg4);
        else str_tweet += res.getString(R.string.pr_msg5) + old_best_score + res.getString(R.string.pr_msg6);
        // number_mistakes and played_times are appended as plain integers, and str_time is
        // inserted as given.
        str_tweet += res.getString(R.string.pr_msg7) + str_time + res.getString(R.string.pr_msg8) + number_mistakes
                + res.getString(R.string.pr_msg9) + played_times;
        String str_hash_tag = res.getString(R.string.hash_tag);
        String app_url = res.getString(R.string.app_url);
        try {
            str_hash_tag = URLEncoder.encode(str_hash_tag, "UTF-8");
            app_url = URLEncoder.encode(app_url, "UTF-8");
            str_tweet  = URLEncoder.encode(str_tweet, "UTF-8");
            return "https://twitter.com/share?text=" + str_tweet + "+" + str_hash_tag + "&url=" +app_url;
        } catch (UnsupportedEncodingException e) {
            return "https://twitter.com/share?text=" + str_tweet + str_hash_tag + app_url; //そのまま
        }
    }

    public String get_tweet_collection(int collected_num, int total_num){
        String str_tweet = String.valueOf(collected_num) + res.getString(R.string.c_msg1);
        if(collected_num==total_num) str_tweet += res.getString(R.string.c_msg2);
        else str_tweet += res.getString(R.string.c_msg3) + (total_num-collected_num) + res.getString(R.string.c_msg4);
        str_tweet += res.getString(R.string.c_msg5);

        String str_hash_tag = res.getString(R.string.hash_tag);
        String app_url = res.getString(R.string.app_url);
        try {
            // Encoded copies go in separate variables, so the fallback below uses the original
            // text.
            String encoded_hash_tag = URLEncoder.encode(str_hash_tag, "UTF-8");
            String encoded_app_url = URLEncoder.encode(app_url, "UTF-8");
            String encoded_tweet  = URLEncoder.encode(str_tweet, "UTF-8");
            return "https://twitter.com/share?text=" + encoded_tweet + "+" + encoded_hash_tag + "&url=" +encoded_app_url;
        } catch (UnsupportedEncodingException e) {
            return "https://twitter.com/share?text=" + str_tweet + str_hash_tag + app_url; //そのまま
        }
    }
}
