/*
 * Drives the nickname and Google sign-in screen, the ranking screen and the score repository under
 * Robolectric against the userInfo database node. Tests seed players with put, run the
 * registration screen through registerNickname and signIn, and read results with row, snackbar and
 * load. clearServer runs before and after every test, so each test starts signed out with an empty
 * node. idle drains the main looper, which snackbars, sign-in and score reads need before their
 * results can be checked.
 */
package com.fenrotia.chempuz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrotia.chempuz.activity.ChooseMode;
import com.fenrotia.chempuz.activity.Ranking;
import com.fenrotia.chempuz.activity.UserRegistration;
import com.fenrotia.chempuz.function.UserInfo;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import app.billing.UserInfoRepository;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

@RunWith(RobolectricTestRunner.class)
public class RankingTest {
    /**
     * Month bases for a player's month value, which is a base plus that month's score: JUNE + 500
     * is listed in the month ranking as 500.0. The two bases are 100000 apart, so as long as month
     * scores stay below 100000, every later-month value is higher than every earlier-month one.
     */
    private static final double JUNE = 202406 * 100000.0, MAY = 202405 * 100000.0;

    @Before
    @After
    public void clearServer() {
        FirebaseAuth.getInstance().signOut();
        // Setting the node to null removes every player, so counts such as the 102 children in
        // rankingListsHundredBestAndThisMonth see only that test's own puts.
        FirebaseDatabase.getInstance().getReference("userInfo").setValue(null);
    }

    private static void idle() {
        // Runs every task queued on the main looper at this point, so results delivered through it
        // are seen only after this call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String row(LinearLayout list, int i) {
        // Joins three text views of the i-th child, found by raw id, with '|', for example
        // 1|p100|1000.0. Child 0 is the header row, and player rows start at child 2.
        View r = list.getChildAt(i);
        return ((TextView) r.findViewById(0x7f0802fa)).getText() + "|" + ((TextView) r.findViewById(0x7f0802f6)).getText()
                + "|" + ((TextView) r.findViewById(0x7f0802fb)).getText();
    }

    private static String snackbar(Activity a) {
        // Idles first so a pending snackbar gets shown, then returns its text, or null when none
        // is on screen.
        idle();
        TextView t = a.findViewById(com.google.android.material.R.id.snackbar_text);
        return t == null ? null : t.getText().toString();
    }

    private static UserRegistration registerNickname(String nickname) {
        // Builds a fully set-up UserRegistration, types the nickname and presses the finish
        // button, leaving every check to the caller.
        UserRegistration a = Robolectric.buildActivity(UserRegistration.class).setup().get();
        ((EditText) a.findViewById(R.id.nicknameInput)).setText(nickname);
        a.findViewById(R.id.btn_finish_nickname).performClick();
        return a;
    }

    /** Plays the Google account picker: clicks sign-in and hands back its result intent. */
    private static void signIn(UserRegistration a, Intent result) {
        ((ViewGroup) a.findViewById(R.id.sign_in_button)).getChildAt(0).performClick();
        // Takes the intent that the click started for a result and answers it with RESULT_OK and
        // the given data. An Intent without the account extra makes sign-in fail, as
        // failedSignInShowsSnackbar relies on.
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, result);
        // Lets the sign-in work queued on the main looper finish before the caller checks
        // anything.
        idle();
    }

    /**
     * Returns whatever the repository has passed to its callback by the time the main looper is
     * drained: top scores when monthly is false, monthly scores otherwise. If no callback has run
     * by then, the list is empty.
     */
    private static List<UserInfo> load(boolean monthly) {
        List<UserInfo> got = new ArrayList<>();
        Function1<List<UserInfo>, Unit> callback = l -> {
            got.addAll(l);
            return Unit.INSTANCE;
        };
        if (monthly) new UserInfoRepository().loadMonthlyScores(callback);
        else new UserInfoRepository().loadTopScores(callback);
        idle();
        return got;
    }

    private static void put(String uid, String name, double score, double month) {
        // Writes one player under userInfo/uid. A second put with the same uid replaces the first,
        // which rankingListsHundredBestAndThisMonth uses to move u7 and u8 into June.
        FirebaseDatabase.getInstance().getReference("userInfo").child(uid).setValue(new UserInfo(name, score, month));
    }

    @Test
    public void nicknameFieldStartsWithStoredNickname() {
        UserRegistration a = Robolectric.buildActivity(UserRegistration.class).setup().get();
        // With no stored nickname, the field shows the nickname_none text. The nickname committed
        // next is seen only by the second activity, which is built after the synchronous commit.
        assertEquals(a.getString(R.string.nickname_none), ((EditText) a.findViewById(R.id.nicknameInput)).getText().toString());
        RuntimeEnvironment.getApplication().getSharedPreferences("best_score", Context.MODE_PRIVATE).edit()
                .putString("nickname", "Alice").commit();
        a = Robolectric.buildActivity(UserRegistration.class).setup().get();
        assertEquals("Alice", ((EditText) a.findViewById(R.id.nicknameInput)).getText().toString());
    }

    @Test
    public void validNicknameIsStoredAndShowsSignIn() {
        // A two-letter nickname is accepted: it is kept under nickname in the best_score prefs,
        // and the input gives way to the sign-in button.
        UserRegistration a = registerNickname("Al");
        assertEquals("Al", a.getSharedPreferences("best_score", Context.MODE_PRIVATE).getString("nickname", null));
        assertEquals(View.GONE, a.findViewById(R.id.nicknameInputLayout).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.sign_in_button).getVisibility());
    }

    @Test
    public void wrongNicknameLengthShowsSnackbarAndAllowsRetry() {
        // Lengths 1 and 11 are rejected and length 10 is accepted, so these three attempts pin
        // both ends of the allowed range. The one-letter attempt also shows nicknameLimit_none in
        // a snackbar.
        UserRegistration a = registerNickname("A");
        assertEquals(a.getString(R.string.nicknameLimit_none), snackbar(a));
        assertEquals(View.GONE, a.findViewById(R.id.sign_in_button).getVisibility());
        ((EditText) a.findViewById(R.id.nicknameInput)).setText("ElevenChars");
        a.findViewById(R.id.btn_finish_nickname).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.sign_in_button).getVisibility());
        ((EditText) a.findViewById(R.id.nicknameInput)).setText("TenChars10");
        a.findViewById(R.id.btn_finish_nickname).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.sign_in_button).getVisibility());
    }

    @Test
    public void googleSignInSavesScoresAndOpensRanking() throws Exception {
        // Stores the best score and its month value as strings. After sign-in, the saved entry
        // holds them as the doubles 1234.0 and JUNE + 500.
        RuntimeEnvironment.getApplication().getSharedPreferences("best_score", Context.MODE_PRIVATE).edit()
                .putString("best_score", "1234.0").putString("best_score_month", String.valueOf(JUNE + 500)).commit();
        UserRegistration a = registerNickname("Alice");
        // Builds, from its JSON form, the account that the picker result carries under the
        // googleSignInAccount extra.
        GoogleSignInAccount account = GoogleSignInAccount.zab("{\"tokenId\":\"token-1\",\"email\":\"a@example.com\","
                + "\"expirationTime\":\"4102444800\",\"grantedScopes\":[],\"obfuscatedIdentifier\":\"a\"}");
        signIn(a, new Intent().putExtra("googleSignInAccount", account));
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        // Sign-in ends by starting Ranking, and exactly one player is written, carrying the
        // registered nickname.
        assertEquals(Ranking.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        List<UserInfo> top = load(false);
        assertEquals(1, top.size());
        assertEquals("Alice", top.get(0).getName());
        assertEquals(1234.0, top.get(0).getScore(), 0);
        assertEquals(JUNE + 500, top.get(0).getScoreMonth(), 0);
    }

    @Test
    public void failedSignInShowsSnackbar() {
        UserRegistration a = registerNickname("Alice");
        // An empty result intent carries no account, so sign-in fails: a snackbar shows
        // googleSignIn_none, nobody is signed in and the screen is not finishing.
        signIn(a, new Intent());
        assertEquals(a.getString(R.string.googleSignIn_none), snackbar(a));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(a.isFinishing());
    }

    @Test
    public void rankingListsHundredBestAndThisMonth() {
        // Seeds 101 players, u0 to u100, with score i*10 and month value MAY + i. The overall list
        // keeps 100 of them, so p0 with 0 is dropped and p100 ranks first with 1000.0.
        for (int i = 0; i <= 100; i++) put("u" + i, "p" + i, i * 10, MAY + i);
        // Moving u7 and u8 into June keeps their overall scores of 70 and 80 but makes them the
        // only June entries, listed by month score: 500, then 300.
        put("u7", "p7", 70, JUNE + 500);
        put("u8", "p8", 80, JUNE + 300);
        Ranking a = Robolectric.buildActivity(Ranking.class).setup().get();
        // Idles so the screen's score reads are delivered before the children are counted.
        idle();
        LinearLayout all = a.findViewById(0x7f0801b5), month = a.findViewById(0x7f0801b6);
        String header = a.getString(0x7f100114) + "|" + a.getString(0x7f1000fd) + "|" + a.getString(0x7f100121);
        assertEquals(header, row(all, 0));
        assertEquals(102, all.getChildCount()); // header, progress bar, 100 rows
        assertEquals("1|p100|1000.0", row(all, 2));
        assertEquals("100|p1|10.0", row(all, 101));
        assertEquals(View.GONE, a.findViewById(0x7f080231).getVisibility());
        assertEquals(header, row(month, 0));
        // The four children are the header, the progress bar and the two June rows.
        assertEquals(4, month.getChildCount());
        assertEquals("1|p7|500.0", row(month, 2));
        assertEquals("2|p8|300.0", row(month, 3));
        assertEquals(View.GONE, a.findViewById(0x7f080232).getVisibility());
    }

    @Test
    public void tabsSwitchLists() {
        Ranking a = Robolectric.buildActivity(Ranking.class).setup().get();
        // Of two views found by raw id, the second starts invisible. Clicking one control shows
        // it, hides the first and sets that control's alpha to 1; clicking the other control
        // restores the starting state with alpha 0.5.
        assertEquals(View.INVISIBLE, a.findViewById(0x7f08023c).getVisibility());
        a.findViewById(0x7f0800a1).performClick();
        assertEquals(View.INVISIBLE, a.findViewById(0x7f08023b).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(0x7f08023c).getVisibility());
        assertEquals(1.0f, a.findViewById(0x7f0800a1).getAlpha(), 0);
        a.findViewById(0x7f0800a0).performClick();
        assertEquals(View.VISIBLE, a.findViewById(0x7f08023b).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(0x7f08023c).getVisibility());
        assertEquals(0.5f, a.findViewById(0x7f0800a1).getAlpha(), 0);
    }

    @Test
    public void rankingButtonsOpenRegistrationAndHome() {
        // Each button is clicked on its own freshly built Ranking, so each getNextStartedActivity
        // reads only that click's intent. Only the back button is checked to finish its screen.
        Ranking a = Robolectric.buildActivity(Ranking.class).setup().get();
        a.findViewById(R.id.btn_ranking_registration).performClick();
        assertEquals(UserRegistration.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a = Robolectric.buildActivity(Ranking.class).setup().get();
        a.findViewById(R.id.btn_ranking_back).performClick();
        assertEquals(ChooseMode.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void listsAreBestFirstAndMonthKeepsTopEntrysMonth() {
        // b has the best overall score, but its month value MAY + 9000 is 100000 + 7 - 9000 =
        // 91007 below c's JUNE + 7. So the month list holds only the June entries, c then a, best
        // first.
        put("a", "a", 5, JUNE + 5);
        put("b", "b", 9, MAY + 9000);
        put("c", "c", 7, JUNE + 7);
        List<UserInfo> top = load(false), month = load(true);
        assertEquals("b", top.get(0).getName());
        assertEquals("c", top.get(1).getName());
        assertEquals("a", top.get(2).getName());
        assertEquals(2, month.size());
        assertEquals("c", month.get(0).getName());
        assertEquals("a", month.get(1).getName());
    }

    @Test
    public void failedReadAnswersEmptyList() throws Exception {
        // Both listener classes are reached by reflection through their constructor that takes a
        // Function1, and setAccessible lets the test build them even if that constructor is not
        // public. A read cancelled with PERMISSION_DENIED must call the callback exactly once,
        // with an empty list, so got equals a list holding one empty list.
        for (String name : new String[] {"app.billing.TopScoreListener", "app.billing.MonthlyScoreListener"}) {
            java.lang.reflect.Constructor<?> c = Class.forName(name).getDeclaredConstructor(Function1.class);
            c.setAccessible(true);
            List<Object> got = new ArrayList<>();
            ((ValueEventListener) c.newInstance((Function1<List<?>, Unit>) l -> {
                got.add(l);
                return Unit.INSTANCE;
            })).onCancelled(DatabaseError.fromCode(DatabaseError.PERMISSION_DENIED));
            assertEquals(List.of(List.of()), got);
        }
    }
}
