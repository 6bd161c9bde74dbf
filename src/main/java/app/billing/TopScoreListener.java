package app.billing;

import com.fenrotia.chempuz.function.UserInfo;
import com.google.firebase.database.DataSnapshot;
import i3.p_2;
import t3.l_2;
import v2.a_2;
import v2.h_2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class TopScoreListener implements h_2 {
    final l_2 callback;

    TopScoreListener(l_2 callback) {
        this.callback = callback;
    }

    /**
     * The callback also runs when the read fails, so callers always get an answer.
     */
    @Override
    public void a(a_2 error) {
        this.callback.invoke(p_2.g());
    }

    @Override
    public void b(DataSnapshot snapshot) {
        List list = new ArrayList();
        Iterable children = snapshot.getChildren();
        Iterator<DataSnapshot> it = ((List<DataSnapshot>) p_2.u(p_2.R(children))).iterator();
        while (it.hasNext()) {
            UserInfo userInfo = (UserInfo) it.next().getValue(UserInfo.class);
            // Children that cannot be read as UserInfo are left out instead of added as null.
            if (userInfo != null) {
                list.add(userInfo);
            }
        }
        this.callback.invoke(list);
    }
}
