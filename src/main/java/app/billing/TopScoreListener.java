/*
 * Turns one Firebase snapshot of user records into a list of UserInfo and passes it to the
 * callback. Every non-null record is kept. A cancelled read yields an empty list.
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

public final class TopScoreListener implements ValueEventListener {
    final Function1 callback;

    TopScoreListener(Function1 callback) {
        this.callback = callback;
    }

    @Override
    public void onCancelled(DatabaseError error) {
        this.callback.invoke(CollectionsKt.emptyList());
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        List list = new ArrayList();
        // Children arrive in ascending order of the query's sort key; reversing them puts the
        // highest score first.
        Iterator<DataSnapshot> it = CollectionsKt.reversed(CollectionsKt.toList(snapshot.getChildren())).iterator();
        while (it.hasNext()) {
            UserInfo userInfo = it.next().getValue(UserInfo.class);
            if (userInfo != null) {
                list.add(userInfo);
            }
        }
        this.callback.invoke(list);
    }
}
