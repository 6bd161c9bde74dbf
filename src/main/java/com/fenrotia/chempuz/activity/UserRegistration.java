/*
 * Takes a nickname, then signs the player in with Google and Firebase, uploads the stored best
 * scores and opens the ranking screen. The steps run in a fixed order. The nickname form hides
 * itself and reveals the sign-in button, and the button starts the Google sign-in intent.
 * onActivityResult turns the account's ID token into a Firebase credential, and only a successful
 * Firebase sign-in reaches submitScoreAndOpenRanking. Nickname and scores share the "best_score"
 * preferences file.
 */
package com.fenrotia.chempuz.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.fenrotia.chempuz.R;

import app.billing.UserInfoRepository;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.ktx.AuthKt;
import com.google.firebase.ktx.Firebase;

import java.util.Objects;

public final class UserRegistration extends AppCompatActivity {

        /**
         * Request code that ties the result in onActivityResult to the sign-in intent started
         * here.
         */
        private static final int RC_SIGN_IN = 9001;

        /**
         * 0 allows a nickname submit. It becomes 1 on the first tap and goes back to 0 only for a
         * rejected nickname, so taps after acceptance are ignored.
         */
        private int nicknameStep;
        private GoogleSignInClient googleSignInClient;
        private FirebaseAuth auth;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.activity_user_registration);

                // Requesting the ID token is what gives the account the token
                // firebaseAuthWithGoogle needs.
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                        .requestEmail()
                        .build();

                googleSignInClient = GoogleSignIn.getClient(this, gso);
                auth = AuthKt.getAuth(Firebase.INSTANCE);

                ((SignInButton) findViewById(R.id.sign_in_button))
                        .setOnClickListener(v -> startGoogleSignIn());

                // Pre-fills the saved nickname, or the default nickname string when none is stored
                // yet.
                SharedPreferences shPref = getSharedPreferences("best_score", Context.MODE_PRIVATE);
                ((EditText) findViewById(R.id.nicknameInput))
                        .setText(shPref.getString("nickname", getResources().getString(R.string.nickname_none)));
        }

        public void btnFinishNicknameInputOnClick(View view) {
                if (nicknameStep != 0) return;
                nicknameStep++;

                String nickname = ((EditText) findViewById(R.id.nicknameInput)).getText().toString();

                // Accepts 2 to 10 characters. For example, "A" is rejected and "Alice" is saved.
                if (nickname.length() > 1 && nickname.length() < 11) {
                        SharedPreferences shPref = getSharedPreferences("best_score", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = shPref.edit();
                        editor.putString("nickname", nickname);
                        editor.apply();

                        ((LinearLayout) findViewById(R.id.nicknameInputLayout)).setVisibility(View.GONE);
                        ((SignInButton) findViewById(R.id.sign_in_button)).setVisibility(View.VISIBLE);
                } else {
                        // Let the user correct the nickname and try again
                        nicknameStep = 0;
                        Snackbar.make(findViewById(R.id.userRegistrationLayout),
                                        getResources().getString(R.string.nicknameLimit_none),
                                        Snackbar.LENGTH_LONG)
                                .show();
                }
        }


        private void startGoogleSignIn() {
                Intent signInIntent = googleSignInClient.getSignInIntent();
                startActivityForResult(signInIntent, RC_SIGN_IN);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
                super.onActivityResult(requestCode, resultCode, data);

                if (requestCode == RC_SIGN_IN) {
                        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                        try {
                                // getResult throws ApiException when sign-in fails or is
                                // cancelled. The sign-in button stays visible, so the player can
                                // try again after the snackbar.
                                GoogleSignInAccount account = task.getResult(ApiException.class);
                                firebaseAuthWithGoogle(account.getIdToken());
                        } catch (ApiException e) {
                                showSignInError();
                        }
                }
        }

        private void firebaseAuthWithGoogle(String idToken) {
                // Only the Google ID token is used; the access token argument is null.
                AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
                // The listener is bound to this activity, so it is not delivered after the
                // activity is destroyed.
                auth.signInWithCredential(credential)
                    .addOnCompleteListener(this, task -> {
                            if (task.isSuccessful()) {
                                    submitScoreAndOpenRanking();
                            } else {
                                    showSignInError();
                            }
                    });
        }

        private void showSignInError() {
                Snackbar.make(findViewById(R.id.userRegistrationLayout),
                                getResources().getString(R.string.googleSignIn_none),
                                Snackbar.LENGTH_LONG)
                        .show();
        }

        private void submitScoreAndOpenRanking() {
                SharedPreferences shPref = getSharedPreferences("best_score", Context.MODE_PRIVATE);
                String nickname = shPref.getString("nickname", "Anonymous");
                assert nickname != null;
                // Scores are stored as strings, and a missing one becomes "0", giving 0.0. A
                // stored value that is not a number throws NumberFormatException here.
                double score = Double.parseDouble(
                        Objects.requireNonNull(shPref.getString("best_score", "0")));
                double scoreMonth = Double.parseDouble(
                        Objects.requireNonNull(shPref.getString("best_score_month", "0")));

                // Called before navigation; this method does not wait on any result of the save.
                new UserInfoRepository().saveUserInfo(nickname, score, scoreMonth);

                // finish() removes this screen, so the ranking screen cannot go back to
                // registration.
                Intent intentRanking = new Intent(this, Ranking.class);
                startActivity(intentRanking);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
        }

        @Override
        public void onBackPressed() {
                // Do nothing
        }
}
