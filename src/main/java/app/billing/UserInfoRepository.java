/*
 * Reads and writes user score records under the Realtime Database node "userInfo". Each load
 * queries once for up to 100 records with the highest score or monthly score, and passes the
 * snapshot to a listener that reverses it and calls the callback. Saving writes one record keyed
 * by the signed-in user's uid.
 */
package app.billing;

import com.fenrotia.chempuz.function.UserInfo;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.auth.ktx.AuthKt;
import com.google.firebase.ktx.Firebase;
import kotlin.jvm.functions.Function1;

public final class UserInfoRepository {
    private FirebaseAuth auth;
    private DatabaseReference userInfoRef;

    public UserInfoRepository() {
        this.userInfoRef = FirebaseDatabase.getInstance().getReference("userInfo");
        this.auth = AuthKt.getAuth(Firebase.INSTANCE);
    }

    public final void loadTopScores(Function1 callback) {
        Query query = this.userInfoRef.orderByChild("score")
                .limitToLast(100);
        query.addListenerForSingleValueEvent(new TopScoreListener(callback));
    }

    public final void loadMonthlyScores(Function1 callback) {
        Query query = this.userInfoRef.orderByChild("scoreMonth")
                .startAt(0.0)
                .limitToLast(100);
        query.addListenerForSingleValueEvent(new MonthlyScoreListener(callback));
    }

    public final void saveUserInfo(String name, double score, double scoreMonth) {
        FirebaseUser user = this.auth.getCurrentUser();
        // Without a signed-in user there is no uid to key the record, so nothing is written.
        if (user == null) {
            return;
        }
        UserInfo userInfo = new UserInfo(name, Double.valueOf(score), Double.valueOf(scoreMonth));
        // setValue replaces the user's whole record, so earlier values are overwritten.
        this.userInfoRef.child(user.getUid()).setValue(userInfo);
    }
}
