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

public final class MonthlyScoreListener implements h_2 {
    final l_2 callback;

    MonthlyScoreListener(l_2 callback) {
        this.callback = callback;
    }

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
            if (userInfo != null) {
                // Skip entries whose monthly score differs from the previously added one by more than 50000
                if (list.size() == 0 || !(Math.abs(((UserInfo) p_2.G(list)).getScoreMonth().doubleValue() - userInfo.getScoreMonth().doubleValue()) > 50000.0d)) {
                    list.add(userInfo);
                }
            }
        }
        this.callback.invoke(list);
    }
}
