// Stand-in for Firebase Auth: an account of the in-process sign-in (see FirebaseAuth).
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

public class FirebaseUser {
    private final FirebaseAuth auth;
    private final FirebaseAuth.Account account;

    FirebaseUser(FirebaseAuth auth, FirebaseAuth.Account account) {
        this.auth = auth;
        this.account = account;
    }

    /** The e-mail in lower case. */
    public String getEmail() {
        return account.email;
    }

    public String getUid() {
        return account.uid;
    }

    /** Always null: accounts of this stand-in have no display name. */
    public String getDisplayName() {
        return null;
    }

    /** Sets a new password of at least 6 characters. */
    public Task<Void> updatePassword(String password) {
        if (password == null || password.length() < 6) {
            return AuthTasks.failure("The password must be at least 6 characters long.");
        }
        synchronized (auth) {
            account.password = password;
        }
        return AuthTasks.success(null);
    }

    /** Succeeds when credential holds this account's e-mail and current password. */
    public Task<Void> reauthenticate(AuthCredential credential) {
        synchronized (auth) {
            if (credential == null || credential.email == null
                    || !account.email.equalsIgnoreCase(credential.email.trim())) {
                return AuthTasks.failure("The credential belongs to another account.");
            }
            if (account.password == null || !account.password.equals(credential.password)) {
                return AuthTasks.failure("The password is wrong.");
            }
        }
        return AuthTasks.success(null);
    }

    @Override
    public String toString() {
        return "FirebaseUser(" + account.email + ", uid=" + account.uid + ")";
    }
}
