/*
 * Turns touches on a 6 by 6 grid of circles into a path of cell numbers 0 to 35. Circle maps a
 * point to a cell. Trajectory extends the path by one adjacent unvisited cell, or steps back when
 * the touch returns to the previous cell. The caller's array holds the path in slots 0 to 35 and
 * its length in slot 36, and it is changed in place.
 */
package com.fenrotia.chempuz;

public class Judge {
    /**タッチ位置の円を軌跡に追加、または1つ戻す。tentative_memory[36]は軌跡の長さ*/
    public int[] Trajectory(float x, float y, int[] origin, int[] tentative_memory){
        // Touches outside the grid give -1 and leave the path unchanged.
        int now_length = tentative_memory[36];
        int circle_number = Circle((int)x, (int)y ,origin);
        //一度も内部にいない場合か、端に飛び出て、再び返ってきたとき
        if(circle_number == -1){
            return  tentative_memory;
        }
        else if(now_length == 0){
            tentative_memory[now_length] = circle_number;
            tentative_memory[36]++;
        }
        //今一番最新の物質情報と同じ位置にある場合
        else if(tentative_memory[now_length-1] == circle_number){
            return  tentative_memory;
        }
        //飛び飛びといった場合
        else if(!((tentative_memory[now_length-1]+1 == circle_number && circle_number%6 != 0) || (tentative_memory[now_length-1]-1 == circle_number && circle_number%6 != 5)
        || tentative_memory[now_length-1]-6 == circle_number || tentative_memory[now_length-1]+6 == circle_number)){
            return tentative_memory;
        }
        else if(now_length >= 2) {
            //1個前と同じ場合
            if(tentative_memory[now_length-2] == circle_number){
                //軌跡を1つ戻す
                tentative_memory[now_length-1] = 0;
                tentative_memory[36]--;
            }
            //今までと違う場合
            else{
                //まずは"すでに今までの軌跡で同じのがある場合"に該当しない確認
                int repetition_count = 0;
                // Visited cells are never re-added, so at most 36 cells are stored and slot 36 is
                // never overwritten.
                for(int i=0; i<now_length; i++){
                    if(tentative_memory[i] == circle_number){
                        repetition_count++;
                    }
                }
                if(repetition_count == 0)
                {//もし該当しないときのみ上記方法で付け足す
                    tentative_memory[now_length] = circle_number;
                    tentative_memory[36]++;
                }
            }
        }
        //簡潔にする処理
        else{
            //まずは"すでに今までの軌跡で同じのがある場合"に該当しない確認(第2位置の場合でも)
            int repetition_count = 0;
            for(int i=0; i<now_length; i++){
                if(tentative_memory[i] == circle_number){
                    repetition_count++;
                }
            }
            if(repetition_count == 0)
            {//もし該当しないときのみ上記方法で付け足す
                tentative_memory[now_length] = circle_number;
                tentative_memory[36]++;
            }
        }
        return tentative_memory;
    }
    //円の位置を数字で割り出す
    public int Circle(int x, int y, int[] origin) {
        int circle_x = origin[0];
        int circle_y = origin[1];
        int origin_x = origin[2];
        int origin_y = origin[3];
        // origin holds cell width, cell height, grid left and grid top. Example: 100 by 100 cells
        // at (50, 200) and a touch at (260, 330) give 2+6*1=8.
        if((x > origin_x && x < origin_x+(circle_x*6)) &&(y > origin_y && y < origin_y+(circle_y*6)) ){
            return ((x - origin_x)/circle_x)+6*((y - origin_y)/circle_y);
        }
        else return -1;
    }

}
