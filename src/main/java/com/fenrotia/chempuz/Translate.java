/*
 * Converts between a player's drawn path, index sequences and substance numbers. A path is an int
 * array whose entry 36 holds the point count and whose leading entries are cell numbers on a grid
 * six cells wide. trajectory_to_indexes maps those cells through a board map to indexes, and
 * indexes_to_substance_number looks the index sequence up in a table, reading it in either
 * direction. substance_number_to_indexes returns the table entry for a number, and
 * trajectory_to_float_ps_line turns the same path into line segments for drawing.
 */
package com.fenrotia.chempuz;

public class Translate {
    // constants
    int SUBSTANCE_LEN = 129;
    /**
     * Substance numbers from this value upward are rejected for beginners by
     * indexes_to_substance_number.
     */
    int EASY_SUBSTANCE_LEN = 116;
    /**
     * The no-argument constructor leaves this false, so beginner filtering is off.
     */
    Boolean IS_BEGINNER = false;
    Translate(){}
    Translate(Boolean is_beginner){
        IS_BEGINNER = is_beginner;
    }

    // 軌跡の各点を対応するインデックスに変換する（trajectory[36]は点の数）
    public int[] trajectory_to_indexes(int[] trajectory, int[] chosen_compound_map){
        // Only the first trajectory[36] entries are read; each cell number is used as a position
        // in chosen_compound_map.
        int[] indexes = new int[trajectory[36]];
        for(int i=0; i<trajectory[36]; i++){
            indexes[i] = chosen_compound_map[trajectory[i]];
        }
        return indexes;
    }

    // インデックス列を物質番号に変換する（見つからなければ逆順でも照合）
    public int indexes_to_substance_number(int[] indexes){
        // Position in this list is the substance number. It mirrors the table in
        // substance_number_to_indexes, so a change to one needs the same change at the same
        // position in the other.
        String[] compound_map =
                {"12","1,1","1,2,1","1,2,2,1","1,2,2,2,1","1,2,2,2,2,1","1,2,2,2,2,2,1",
                        "1,2,2,2,2,2,2,1","1,2,2,2,2,2,2,2,1","1,2,2,2,2,2,2,2,2,1","1,13","13,2,13","2,2",
                        "2,3,1","2,3,2,1","1,3,3,1","3,3","1,2,13","13,2,2,13","2,3,13","2,3,5,7,1","1,4","1,2,4",
                        "1,2,2,4","1,2,2,2,4","1,2,2,2,2,4","1,2,2,2,2,2,4","1,5,14","1,2,5,14","4,2,2,4",
                        "1,5,1","1,2,5,2,1","1,2,5,1","15","1,6","1,2,6","1,7,1","1,2,7,1","1,2,7,2,1",
                        "4,6","1,8","1,7,4","1,2,8","1,2,7,4","1,2,2,8","1,2,2,7,4","8,8","8,7,4","4,7,7,4","8,3,3,8","8,3,3,7,4",
                        "4,7,3,3,7,4","1,7,5,7,1","2,3,8","2,3,7,4","6,5,14","1,7,5,14","6,5,1","6,5,2,1","1,7,5,1",
                        "1,7,5,2,1","0","0,0","0,0,0","0,1","0,3,2","1,0,1","0,2,1","0,13","13,0,13","0,9","9,0,9","0,10",
                        "1,0,9","0,8","0,7,4","0,4","4,0,1","0,0,4","0,2,4","4,0,9","0,5,14","0,5,7,1","8,0,8","8,0,7,4",
                        "4,7,0,7,4","4,0,8","4,0,7,4","0,7,5,2,1","8,0,5,7,1","4,7,0,5,7,1","4,0,7,5,1","4,0,7,5,14","0,11","0,6","14,9","11,7,11",
                        "2,3,3,2","11,2,2,2,2,2,2,11","8,2,2,2,2,8","8,2,2,2,2,7,4","4,7,2,2,2,2,7,4","13,7,0,7,13","11,0,11","14,4","9","4,10",
                        "4,9","14,13","4,4","13,13","5,5","14","2,3,4","11,2,8","11,2,7,4","4,0,4","0,2,8","0,2,7,4","0,2,6","0,2,7,1","0,0,1","0,0,8",
                        "0,0,7,4","0,0,9","0,0,10","0,0,11","0,0,13","0,0,0,0"};
        String result_string = "";
        int len=indexes.length;
        boolean is_exceptional_case = false;
        for(int i=0; i<len; i++){
            result_string += indexes[i] + ",";
        }
        int result_substance_num = -1;
        // Drops the trailing comma. Example: indexes {1,2,1} give "1,2,1", which matches position
        // 2.
        String trimmed_string = result_string.substring(0,result_string.length()-1);
        for(int i=0; i<compound_map.length; i++){
            if(trimmed_string.equals(compound_map[i])) {
                result_substance_num = i;
                break;
            }
        }
        // A path can be drawn from either end, so an unmatched sequence is retried reversed.
        // Example: {4,2,1} has no forward match, but its reverse "1,2,4" is at position 22.
        if(result_substance_num==-1){
            // 逆順で照合
            result_string = "";
            for(int i=1; i<=len; i++){
                result_string += indexes[len-i] + ",";
            }
            trimmed_string = result_string.substring(0,result_string.length()-1);
            for(int i=0; i<compound_map.length; i++){
                if(trimmed_string.equals(compound_map[i])) {
                    result_substance_num = i;
                    break;
                }
            }
        }
        // When neither direction matched, the number is still -1, so the flag is false and -1 is
        // returned anyway.
        is_exceptional_case = ((result_substance_num >= EASY_SUBSTANCE_LEN) ? true : false);

        if(IS_BEGINNER & is_exceptional_case) return -1; // exceptionalは無効分子にするためのフラグ
        return result_substance_num;
    }

    // 物質番号から対応するインデックス列を返す
    public int[] substance_number_to_indexes(int substance_number){
        return new int[][]{{12},{1,1},{1,2,1},{1,2,2,1},{1,2,2,2,1},{1,2,2,2,2,1},{1,2,2,2,2,2,1},
                {1,2,2,2,2,2,2,1},{1,2,2,2,2,2,2,2,1},{1,2,2,2,2,2,2,2,2,1},{1,13},{13,2,13},{2,2},
                {2,3,1},{2,3,2,1},{1,3,3,1},{3,3},{1,2,13},{13,2,2,13},{2,3,13},{2,3,5,7,1},{1,4},{1,2,4},
                {1,2,2,4},{1,2,2,2,4},{1,2,2,2,2,4},{1,2,2,2,2,2,4},{1,5,14},{1,2,5,14},{4,2,2,4},
                {1,5,1},{1,2,5,2,1},{1,2,5,1},{15},{1,6},{1,2,6},{1,7,1},{1,2,7,1},{1,2,7,2,1},
                {4,6},{1,8},{1,7,4},{1,2,8},{1,2,7,4},{1,2,2,8},{1,2,2,7,4},{8,8},{8,7,4},{4,7,7,4},{8,3,3,8},{8,3,3,7,4},
                {4,7,3,3,7,4},{1,7,5,7,1},{2,3,8},{2,3,7,4},{6,5,14},{1,7,5,14},{6,5,1},{6,5,2,1},{1,7,5,1},
                {1,7,5,2,1},{0},{0,0},{0,0,0},{0,1},{0,3,2},{1,0,1},{0,2,1},{0,13},{13,0,13},{0,9},{9,0,9},{0,10},
                {1,0,9},{0,8},{0,7,4},{0,4},{4,0,1},{0,0,4},{0,2,4},{4,0,9},{0,5,14},{0,5,7,1},{8,0,8},{8,0,7,4},
                {4,7,0,7,4},{4,0,8},{4,0,7,4},{0,7,5,2,1},{8,0,5,7,1},{4,7,0,5,7,1},{4,0,7,5,1},{4,0,7,5,14},{0,11},{0,6},
                {14,9},{11,7,11},{2,3,3,2},{11,2,2,2,2,2,2,11},{8,2,2,2,2,8},{8,2,2,2,2,7,4},
                {4,7,2,2,2,2,7,4},{13,7,0,7,13},{11,0,11},{14,4},{9},{4,10},{4,9},{14,13},{4,4},{13,13},{5,5},
                {14},{2,3,4},{11,2,8},{11,2,7,4},{4,0,4},{0,2,8},{0,2,7,4},{0,2,6},{0,2,7,1},{0,0,1},
                {0,0,8},{0,0,7,4},{0,0,9},{0,0,10},{0,0,11},{0,0,13},{0,0,0,0}}[substance_number];
    }
    // 軌跡を画面座標のfloat配列に変換する
    public float[] trajectory_to_float_ps_line(int[] trajectory, int[] unscaling_positions){
        float[] float_traj_pzs;
        // With fewer than two points there is no segment, so a single zero pair is returned
        // instead.
        if((trajectory[36]==0)|(trajectory[36]==1)) return new float[]{0.0f,0.0f};
        float_traj_pzs = new float[(trajectory[36]-1)*4];
        int u1 = unscaling_positions[0];
        int u2 = unscaling_positions[1];
        int v1 = unscaling_positions[2];
        int v2 = unscaling_positions[3];
        for (int i = 0; i < trajectory[36] - 1; i++) {
            // Each segment takes 4 floats: start x, start y, end x, end y. A cell's column is its
            // value mod 6 and its row is its value divided by 6. The first two unscaling_positions
            // scale column and row, and the last two offset them. Example: cell 14 with scales 100
            // and 100 and offsets 50 and 60 gives x 250 and y 260.
            float_traj_pzs[4*i] = trajectory[i] % 6 * u1 + v1;
            float_traj_pzs[4*i+1] = trajectory[i] / 6 * u2 + v2;
            float_traj_pzs[4*i+2] = trajectory[i+1] % 6 * u1 + v1;
            float_traj_pzs[4*i+3] = trajectory[i+1] / 6 * u2 + v2;
        }
        return float_traj_pzs;
    }
}
