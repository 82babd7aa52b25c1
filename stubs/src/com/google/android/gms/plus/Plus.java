/*
 * Stand-in for the Google+ sign-in API of Google Play services (can't run here). A test chooses
 * the signed-in account with setSignedInAccount(accountName, person); with none set,
 * GoogleApiClient.connect() fails with "sign-in required", whose resolution is the account chooser.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {

    public static final Api API = new Api();

    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");

    public static final Account AccountApi = new Account();

    public static final People PeopleApi = new People();

    private static String signedInAccountName;
    private static Person signedInPerson;

    private Plus() {
    }

    /** Test hook: the account the next connect() signs in with; a null person signs in none. */
    public static void setSignedInAccount(String accountName, Person person) {
        signedInAccountName = accountName;
        signedInPerson = person;
    }

    public static Person getSignedInPerson() {
        return signedInPerson;
    }

    public static final class Account {

        private Account() {
        }

        /** Nothing is remembered between connections here, so there is nothing to clear. */
        public void clearDefaultAccount(GoogleApiClient client) {
        }

        public String getAccountName(GoogleApiClient client) {
            return signedInAccountName;
        }
    }

    public static final class People {

        private People() {
        }

        public Person getCurrentPerson(GoogleApiClient client) {
            return signedInPerson;
        }
    }
}
