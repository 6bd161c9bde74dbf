/*
 * Turns one Firebase snapshot of user records into a list of UserInfo, highest first, and hands it
 * to the callback. A record is kept only if its monthly score is within 50000 of the last record
 * kept. A cancelled read gives the callback an empty list, the same result as a query that matched
 * nothing.
 */
package app.billing;

import com.fenrotia.chempuz.function.UserInfo;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class MonthlyScoreListener implements ValueEventListener {
    final Function1 callback;

    MonthlyScoreListener(Function1 callback) {
        this.callback = callback;
    }

    @Override
    public void onCancelled(DatabaseError error) {
        this.callback.invoke(CollectionsKt.emptyList());
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        List list = new ArrayList();
        // Firebase returns children in ascending order of the query's sort key, so reversing them
        // puts the highest score first.
        Iterator<DataSnapshot> it = CollectionsKt.reversed(CollectionsKt.toList(snapshot.getChildren())).iterator();
        while (it.hasNext()) {
            UserInfo userInfo = it.next().getValue(UserInfo.class);
            if (userInfo != null) {
                // Skip entries whose monthly score differs from the previously added one by more than 50000
                if (list.size() == 0 || !(Math.abs(((UserInfo) CollectionsKt.last(list)).getScoreMonth().doubleValue() - userInfo.getScoreMonth().doubleValue()) > 50000.0d)) {
                    // The gap is measured against the last record kept, not the last one read.
                    // Example: kept 120000, next 60000 (gap 60000) is skipped, then 80000 (gap
                    // 40000 from 120000) is kept.
                    list.add(userInfo);
                }
            }
        }
        this.callback.invoke(list);
    }
}
