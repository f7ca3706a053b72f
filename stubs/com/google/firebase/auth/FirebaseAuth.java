// Stand-in for Firebase Auth: a plain e-mail/password sign-in that keeps its accounts in this
// process (nothing is persisted or sent). E-mail sign-in links are made by sendSignInLinkToEmail
// from the ActionCodeSettings url and written to the log (tag "FirebaseAuth") in place of an e-mail.
package com.google.firebase.auth;

import android.util.Log;

import com.google.android.gms.tasks.Task;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

public class FirebaseAuth {
    private static final String TAG = "FirebaseAuth";
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    /** One account of this process. password is null for an account made by an e-mail link. */
    static final class Account {
        final String uid;
        final String email;
        String password;

        Account(String uid, String email, String password) {
            this.uid = uid;
            this.email = email;
            this.password = password;
        }
    }

    private final Map<String, Account> accounts = new HashMap<>();   // by lower-case e-mail
    private final Map<String, String> linkCodes = new HashMap<>();   // oobCode -> lower-case e-mail
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    /** Creates the account and signs it in; fails for a bad e-mail, a known e-mail or a short password. */
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (email == null || !EMAIL.matcher(email.trim()).matches()) {
            return AuthTasks.failure("The e-mail address is not valid.");
        }
        if (password == null || password.length() < 6) {
            return AuthTasks.failure("The password must be at least 6 characters long.");
        }
        String key = normalize(email);
        if (accounts.containsKey(key)) {
            return AuthTasks.failure("The email address is already in use by another account.");
        }
        Account account = new Account(UUID.randomUUID().toString().replace("-", ""), key, password);
        accounts.put(key, account);
        return signedIn(account);
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        Account account = email == null ? null : accounts.get(normalize(email));
        if (account == null) {
            return AuthTasks.failure("No account exists for this e-mail address.");
        }
        if (account.password == null || !account.password.equals(password)) {
            return AuthTasks.failure("The password is wrong.");
        }
        return signedIn(account);
    }

    /**
     * "Sends" a sign-in link: builds url + "?apiKey=local&mode=signIn&oobCode=CODE&email=EMAIL",
     * remembers CODE for that e-mail and logs the link.
     */
    public synchronized Task<Void> sendSignInLinkToEmail(String email, ActionCodeSettings settings) {
        if (email == null || !EMAIL.matcher(email.trim()).matches()) {
            return AuthTasks.failure("The e-mail address is not valid.");
        }
        String url = settings == null ? null : settings.getUrl();
        if (url == null || url.isEmpty()) {
            return AuthTasks.failure("ActionCodeSettings need a url.");
        }
        String code = UUID.randomUUID().toString().replace("-", "");
        linkCodes.put(code, normalize(email));
        String link = url + (url.contains("?") ? "&" : "?") + "apiKey=local&mode=signIn&oobCode=" + code
                + "&email=" + encode(email.trim());
        Log.i(TAG, "sign-in link for " + email.trim() + ": " + link);
        return AuthTasks.success(null);
    }

    /** True for a link made by sendSignInLinkToEmail whose code has not been used yet. */
    public synchronized boolean isSignInWithEmailLink(String link) {
        Map<String, String> query = queryOf(link);
        return "signIn".equals(query.get("mode")) && linkCodes.containsKey(query.get("oobCode"));
    }

    /** Signs in with a link made for this e-mail, creating the account if it does not exist. */
    public synchronized Task<AuthResult> signInWithEmailLink(String email, String link) {
        Map<String, String> query = queryOf(link);
        String code = query.get("oobCode");
        String linkEmail = code == null ? null : linkCodes.get(code);
        if (!"signIn".equals(query.get("mode")) || linkEmail == null) {
            return AuthTasks.failure("The sign-in link is not valid or was already used.");
        }
        if (email == null || !linkEmail.equals(normalize(email))) {
            return AuthTasks.failure("The sign-in link was sent to another e-mail address.");
        }
        linkCodes.remove(code);
        Account account = accounts.get(linkEmail);
        if (account == null) {
            account = new Account(UUID.randomUUID().toString().replace("-", ""), linkEmail, null);
            accounts.put(linkEmail, account);
        }
        return signedIn(account);
    }

    /** Succeeds (and logs) for a known e-mail, fails otherwise. */
    public synchronized Task<Void> sendPasswordResetEmail(String email) {
        if (email == null || !accounts.containsKey(normalize(email))) {
            return AuthTasks.failure("No account exists for this e-mail address.");
        }
        Log.i(TAG, "password reset e-mail for " + email.trim());
        return AuthTasks.success(null);
    }

    // ------------------------------------------------------------------ package helpers

    private Task<AuthResult> signedIn(Account account) {
        currentUser = new FirebaseUser(this, account);
        return AuthTasks.success(new AuthResult(currentUser));
    }

    private static String normalize(String email) {
        return email.trim().toLowerCase(Locale.ROOT);
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> queryOf(String link) {
        Map<String, String> out = new HashMap<>();
        if (link == null) return out;
        int q = link.indexOf('?');
        if (q < 0) return out;
        String query = link.substring(q + 1);
        int hash = query.indexOf('#');
        if (hash >= 0) query = query.substring(0, hash);
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            try {
                out.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException ignored) {
                // a malformed pair is skipped
            }
        }
        return out;
    }
}
