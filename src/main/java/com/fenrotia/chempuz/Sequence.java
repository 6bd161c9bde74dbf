/*
 * Chooses the substance numbers to ask for at a given level. Levels 1 to 11 return their own fixed
 * group in a lightly shuffled order, and level 0 draws 15 from the full pool. Level 12 builds 10
 * questions: it first takes substances whose counter saved in the given preferences is positive,
 * halving that counter, then fills the rest with random distinct ones.
 */
package com.fenrotia.chempuz;

import android.content.SharedPreferences;

public class Sequence {

    // レベルごとに出題する物質番号の系列を作る
    // 引数：現在のレベル
    public int[] make_sequence_for_each_level(int level, SharedPreferences preference){
        // Row 0 and row 12 hold the same full pool of 100 numbers. The level selects the row, so
        // only 0 to 12 are valid levels.
        int[][] seq = new int[13][];
        // 0 全レベルの混合
        seq[0] = new int[]{0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,
                21,22,23,24,25,26,27,28,30,31,32,33,34,35,36,37,38,
                39,40,42,44,46,49,52,53,55,56,
                57,58,59,60,61,62,63,64,65,66,
                67,68,69,74,76,77,78,79,80,81,
                82,70,71,72,73,93,94,83,86,88,
                89,91,92,19,20,97,98,99,102,103,
                113,29,95,96,
                104,105,106,107,108,109,110,111,112,114};
        // 1 基礎1
        seq[1] = new int[]{0,1,2,3,4,5,6,7,8,9};
        // 2 基礎2
        seq[2] = new int[]{10,11,12,13,14,15,16,17,18};
        // 3
        seq[3] = new int[]{21,22,23,24,25,26,27,28};
        // 4 立体1
        seq[4] = new int[]{30,31,32,33,34,35,36,37,38};
        // 5 立体2
        seq[5] = new int[]{39,40,42,44,46,49,52,53,55,56,
                57,58,59,60};
        // 6
        seq[6] = new int[]{61,62,63,64,65,66,67,68,69};
        // 7
        seq[7] = new int[]{74,76,77,78,79,80,81,82};
        // 8
        seq[8] = new int[]{70,71,72,73,93,94};
        // 9
        seq[9] = new int[]{83,86,88,89,91,92};
        // 10
        seq[10] = new int[]{19,20,97,98,99,102,103,113};
        // 11
        seq[11] = new int[]{29,95,96,
                104,105,106,107,108,109,110,111,112,114};
        // 12
        seq[12] = new int[]{0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,
                21,22,23,24,25,26,27,28,30,31,32,33,34,35,36,37,38,
                39,40,42,44,46,49,52,53,55,56,
                57,58,59,60,61,62,63,64,65,66,
                67,68,69,74,76,77,78,79,80,81,
                82,70,71,72,73,93,94,83,86,88,
                89,91,92,19,20,97,98,99,102,103,
                113,29,95,96,
                104,105,106,107,108,109,110,111,112,114};
        // sequence is the array built in this call, so shuffling it in place does not change any
        // later call.
        int[] sequence = seq[level];
        // Twenty random swaps of two positions. t1 and t2 may be equal, and with so few swaps the
        // result is not a uniform shuffle, so some entries can keep their place.
        if((1<=level) & (level<12)){
            // 20回ランダムに入れ替える
            int len = sequence.length;
            int loops = 20;
            for(int i=0; i<loops; i++){
                int t1 = (int) (Math.random()*len);
                int t2 = (int) (Math.random()*len);
                int target = sequence[t1];
                sequence[t1] = sequence[t2];
                sequence[t2] = target;
            }
        } else if(level==0){
            // シャッフルしてランダムな位置から15個を取り出す
            int len = sequence.length;
            int loops = 100;
            for(int i=0; i<loops; i++){
                int t1 = (int) (Math.random()*len);
                int t2 = (int) (Math.random()*len);
                int target = sequence[t1];
                sequence[t1] = sequence[t2];
                sequence[t2] = target;
            }
            int[] questions = new int[15];
            // start lies in 0 to len-17, so start+14 stays inside the array. Example: with the
            // 100-entry pool, start is at most 83 and the last question comes from index 97.
            int start = (int) (Math.random()*(len-16));
            for(int i=0; i<15; i++){
                questions[i] = sequence[start+i];
            }
            return questions;
        } else {
            // 保存された値が正の物質を優先して選び、その値を半分にする
            int[] questions = new int[10];
            SharedPreferences.Editor editor = preference.edit();
            int index=0;
            for(int i=0; i<sequence.length; i++){
                // The key is the substance number as text. A missing key counts as 0 and is
                // skipped. Integer halving turns a saved 5 into 2 and a saved 1 into 0, so a
                // substance is favoured only while its count stays positive.
                int num = preference.getInt(String.valueOf(sequence[i]),0);
                if(num>0){
                    editor.putInt(String.valueOf(sequence[i]),num/2);
                    editor.apply();//非同期処理でsave
                    questions[index] = sequence[i];
                    index++;
                    if(index>=10) break;
                }

            }
                // 残りを重複しないランダムな値で埋める
                check:
                while(index<10) {
                    // Redraws until the value is not among the first index entries of questions. The
                    // outer loop ends once 10 are held.
                    while (true) {
                        int pick = sequence[(int) (Math.random()*sequence.length)];
                        boolean is_new = true;
                        for(int i=0; i<index; i++){
                            if(questions[i]==pick){
                                is_new = false;
                                break;
                            }
                        }
                        if(is_new) {
                            questions[index] = pick;
                            index++;
                            continue check;
                        }
                    }
                }
                // Twenty swaps over the 10 slots mix the favoured substances, which otherwise sit
                // first in pool order, in among the random ones.
                int r_speed = 2;
                int loops = r_speed*10;
                for(int i=0; i<loops; i++){
                    int t1 = (int) (Math.random()*10);
                    int t2 = (int) (Math.random()*10);
                    int target = questions[t1];
                    questions[t1] = questions[t2];
                    questions[t2] = target;
                }
                return questions;
            }
        // Reached only for levels 1 to 11, which return their shuffled row whole.
        return sequence;
    }
}
