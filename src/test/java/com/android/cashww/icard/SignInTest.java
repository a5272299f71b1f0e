/*
 * Exercises the app's sign-in paths against the StandIn records: a seeded member reaching the home
 * screen, a refused password, a sign-in by itself from saved credentials, sign-out ending the
 * server session, and a new sign-in when a session expires in the middle of a task. Each test
 * first seeds or expires StandIn's members and sessions, then drives the activities and checks
 * both the screen and StandIn's live sessions. The last test wraps the default HTTPS socket
 * factory so that any connection opened on the main looper throws, which proves the new sign-in
 * runs off the main thread. Its finally block puts the real factory back so later tests are not
 * affected.
 */
package com.android.cashww.icard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.branoren.cashww.cashicard.R;
import org.junit.Test;

import standin.StandIn;

public class SignInTest extends AppTestBase {

    @Test
    public void seededMemberSignsInAndTheHomeShowsTheStandInsBalance() throws Exception {
        // The balance is seeded before signing in so that the home screen's fetch returns this
        // value.
        StandIn.member("bob").addProperty("balance", "987.65");
        final ICardActivity home = signIn("bob", "bob456");

        assertTrue(text(home, R.id.home_member), text(home, R.id.home_member).contains(
                StandIn.str(StandIn.member("bob"), "businessName")));
        // The balance is checked inside waitFor rather than asserted at once, because the home
        // screen is already shown when its balance is still to come.
        waitFor("the balance", new Condition() {
            public boolean holds() {
                return text(home, R.id.home_balance).contains("987.65");
            }
        });
        assertEquals("normal", ICardPreferences.getStatus(home));
    }

    @Test
    public void wrongPasswordShowsSignInFailedAndStays() throws Exception {
        LoginActivity login = startLogin();
        // The user name exists in StandIn, so only the password is wrong.
        pressSignIn(login, "alice", "wrong");

        AlertDialog alert = waitForAlert();
        assertTrue(message(alert), message(alert).startsWith("Sign In Failed."));
        assertTrue(message(alert), message(alert).contains("Authentication failed"));
        // A failed sign-in must leave the login screen open and start no activity, which the next
        // line checks through the shadow's started-activity queue.
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void savedCredentialsSignInByThemselvesOnTheNextStart() throws Exception {
        signIn("alice", "alice123");
        // With alice's sessions ended, the next start can reach the home screen only by signing in
        // again with the saved credentials; exactly one live session afterwards shows that a new
        // one was opened.
        StandIn.expireSessions("alice");

        final LoginActivity again = startLogin();
        waitFor("the sign-in by itself", new Condition() {
            public boolean holds() {
                return again.isFinishing();
            }
        });
        next(again, ICardActivity.class);
        assertEquals(1, StandIn.liveSessions("alice").size());
    }

    @Test
    public void signOutReturnsToLoginAndEndsTheSession() throws Exception {
        ICardActivity home = signIn("alice", "alice123");
        assertEquals(1, StandIn.liveSessions("alice").size());
        // the home's own answers (its balance) are in before the member signs out
        finishQueuedTasks();

        // The count of one live session was checked above, so an empty list afterwards can only
        // come from this sign-out.
        home.findViewById(R.id.home_sign_out).performClick();
        LoginActivity login = next(home, LoginActivity.class);
        waitFor("the session ended", new Condition() {
            public boolean holds() {
                return StandIn.liveSessions("alice").isEmpty();
            }
        });
        // Idling the main looper runs any work still posted, so a sign-in started by itself would
        // already have finished the login screen; the assertion checks that it did not.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse("signed in again by itself", login.isFinishing());
    }

    /** Android refuses network on the main thread; the app's HTTPS goes through this. */
    private static final class NoNetworkOnMainThread extends SSLSocketFactory {
        /**
         * Every call is passed on to this wrapped factory; only socket creation is checked first.
         */
        private final SSLSocketFactory real;

        NoNetworkOnMainThread(SSLSocketFactory real) {
            this.real = real;
        }

        /**
         * Throws on the main looper's thread and returns the wrapped factory on any other thread;
         * the createSocket overloads call this, while the cipher-suite getters skip it because
         * they open no connection.
         */
        private SSLSocketFactory checked() {
            if (Looper.getMainLooper().isCurrentThread()) {
                throw new NetworkOnMainThreadException();
            }
            return real;
        }

        public String[] getDefaultCipherSuites() {
            return real.getDefaultCipherSuites();
        }

        public String[] getSupportedCipherSuites() {
            return real.getSupportedCipherSuites();
        }

        public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
            return checked().createSocket(s, host, port, autoClose);
        }

        public Socket createSocket(String host, int port) throws IOException {
            return checked().createSocket(host, port);
        }

        public Socket createSocket(String host, int port, InetAddress local, int localPort) throws IOException {
            return checked().createSocket(host, port, local, localPort);
        }

        public Socket createSocket(InetAddress host, int port) throws IOException {
            return checked().createSocket(host, port);
        }

        public Socket createSocket(InetAddress host, int port, InetAddress local, int localPort) throws IOException {
            return checked().createSocket(host, port, local, localPort);
        }
    }

    /** Tasks that meet an expired session sign in again off the main thread and are retried; a retry refused shows why. */
    @Test
    public void anExpiredSessionSignsInAgainAndTheTaskIsRetried() throws Exception {
        StandIn.member("alice").addProperty("balance", "5.00");
        ICardActivity home = signIn("alice", "alice123");
        finishQueuedTasks();
        SSLSocketFactory factory = HttpsURLConnection.getDefaultSSLSocketFactory();
        // From here on, an HTTPS connection that the app opens on the main thread fails with
        // NetworkOnMainThreadException instead of going through.
        HttpsURLConnection.setDefaultSSLSocketFactory(new NoNetworkOnMainThread(factory));
        try {
            // The screen's first fetches meet the ended session, so each of them needs a new
            // sign-in and a retry.
            StandIn.expireSessions("alice");
            open(home, R.string.home_pending_transactions, Validate.class);
            Dialog first = dialogWith(R.id.button_accept);
            // the screen's other fetches, retried too, answer as they would have: no alert of the ended session
            finishQueuedTasks();
            shadowOf(Looper.getMainLooper()).idle();

            // The session ends a second time, so the accept itself meets an expired session;
            // alice's balance of 5.00 makes the retried accept fail with the insufficient-balance
            // text rather than a session error.
            StandIn.expireSessions("alice");
            first.findViewById(R.id.button_accept).performClick();
            assertEquals("Unable to accept transaction. Insufficient balance.", message(waitForAlert()));
        } finally {
            // Restored in finally so that a failed assertion does not leave the checking factory
            // installed for other tests.
            HttpsURLConnection.setDefaultSSLSocketFactory(factory);
        }
    }
}
