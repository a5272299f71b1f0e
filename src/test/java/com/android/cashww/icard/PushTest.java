/*
 * Checks how ICardObserver handles pushed messages. Each test signs in, runs the observer service
 * that sign-in asked to start, and waits until its ChatManager has a chat listener before pushing
 * anything through StandIn. Depending on its prefix and on whether inFront gave the app a running
 * task, a message posts a notification (read back by notified), starts an activity, shows a Toast,
 * updates the signed-in member or broadcasts GC_REFRESH. The observer is destroyed after each test
 * so it does not run into the next.
 */
package com.android.cashww.icard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.cashww.icard.webservice.AlertclassNotifcation;
import com.android.cashww.icard.webservice.BoardingpassDetailsPage;
import com.android.cashww.icard.webservice.ICardObserver;

import java.lang.reflect.Field;
import java.util.Collections;

import org.branoren.cashww.cashicard.R;
import org.jivesoftware.smack.ChatManager;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import standin.NoticesApi;
import standin.StandIn;

/** Push messages from the stand-in reach the app over prosody, through the ICardObserver that sign-in starts. */
public class PushTest extends AppTestBase {

    /**
     * signInObserved sets this field; it stays null when a test fails before the service is built.
     */
    private ServiceController<ICardObserver> observer;

    @After
    public void stopObserver() {
        if (observer != null) {
            observer.destroy();
        }
    }

    /** Signs in and runs the observer LoginActivity started, until it listens for messages. */
    private ICardActivity signInObserved(String user, String password) throws Exception {
        ICardActivity home = signIn(user, password);
        Intent start = shadowOf(app).getNextStartedService();
        // Sign-in may start other services first, so queued starts are drained until
        // ICardObserver's; null means it never started.
        while (start != null && !ICardObserver.class.getName().equals(start.getComponent().getClassName())) {
            start = shadowOf(app).getNextStartedService();
        }
        assertNotNull("sign-in started no ICardObserver", start);
        // Robolectric does not run started services by itself, so the service is created and
        // started here with its own intent and start id 1.
        observer = Robolectric.buildService(ICardObserver.class, start).create().startCommand(0, 1);
        // chatmanager is private, so it is read by reflection. Pushes are sent only after a chat
        // listener is registered on it.
        final Field chats = ICardObserver.class.getDeclaredField("chatmanager");
        chats.setAccessible(true);
        waitFor("the observer signed in to prosody", new Condition() {
            public boolean holds() throws Exception {
                ChatManager manager = (ChatManager) chats.get(observer.get());
                return manager != null && !manager.getChatListeners().isEmpty();
            }
        });
        return home;
    }

    private static void push(String user, String body) {
        StandIn.push(StandIn.member(user), body);
    }

    /** The intent of the notification the observer posts, once it is posted. */
    private Intent notified() throws Exception {
        // This waits for any notification and takes the first, so a caller expecting a new one
        // clears older ones beforehand.
        final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("a notification", new Condition() {
            public boolean holds() {
                return !shadowOf(manager).getAllNotifications().isEmpty();
            }
        });
        Notification n = shadowOf(manager).getAllNotifications().get(0);
        Intent tapped = shadowOf(n.contentIntent).getSavedIntent();
        n.contentIntent.cancel(); // a tap uses its one-shot intent up
        return tapped;
    }

    @Test
    public void newPendingTransactionsNotifyAndToStatus7IsAcceptedByItself() throws Exception {
        final ICardActivity home = signInObserved("carol", "carol789");
        push("carol", "@refresh_pending_transactions");

        // The notification opens Validate with refresh_pending_transactions set. On its own, the
        // observer also accepts transaction 507, leaving the member at 70.25.
        Intent validate = notified();
        assertEquals(Validate.class.getName(), validate.getComponent().getClassName());
        assertTrue(validate.getBooleanExtra("refresh_pending_transactions", false));
        waitFor("507 accepted by the observer", new Condition() {
            public boolean holds() {
                return "accepted".equals(status("pendingTransactions", "transactionId", "507"));
            }
        });
        assertEquals("70.25", StandIn.balance("carol"));
        // the stand-in marks 507 before it answers: the observer must have its answer before it is stopped
        waitFor("the observer's accept answered", new Condition() {
            public boolean holds() {
                return "70.25".equals(home.icardService.getLoggedInMember().getBalance());
            }
        });
        // Only 507 is accepted; 506 stays pending.
        assertEquals("pending", status("pendingTransactions", "transactionId", "506"));
    }

    @Test
    public void refreshTransactionsRefreshesTheBalanceAndRefreshGcBroadcasts() throws Exception {
        final ICardActivity home = signInObserved("bob", "bob456");
        // The balance changes only in StandIn, so the signed-in member can show 999.00 only by
        // fetching it again after the push.
        StandIn.member("bob").addProperty("balance", "999.00");
        push("bob", "@refresh_transactions");
        waitFor("the balance refreshed", new Condition() {
            public boolean holds() {
                return "999.00".equals(home.icardService.getLoggedInMember().getBalance());
            }
        });

        // @refresh_gc is checked only by the GC_REFRESH broadcast it leads to.
        push("bob", "@refresh_gc");
        waitForGcRefresh();
    }

    private void waitForGcRefresh() throws Exception {
        waitFor("the GC_REFRESH broadcast", new Condition() {
            public boolean holds() {
                // This scans every broadcast sent so far, so a GC_REFRESH from earlier in the same
                // test would also satisfy it.
                for (Intent i : shadowOf(app).getBroadcastIntents()) {
                    if (ICardObserver.GC_REFRESH.equals(i.getAction())) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /** The app is in front: its task's top activity is the home. */
    private void inFront() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // Until this is set, the shadow reports no tasks, which is the state the no-task
        // notification case starts from.
        task.topActivity = new ComponentName(app, ICardActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    @Test
    public void aJoinNowSuggestionIsShownListedAndDeleted() throws Exception {
        signInObserved("alice", "alice123");
        inFront();
        // The notice is added through NoticesApi rather than push. The alert activity the observer
        // starts for it is then built from the started intent.
        NoticesApi.add(StandIn.member("alice"), "joinnowsuggestion@", "Page Turner Books was asked to join.");

        waitFor("the join-now alert", new Condition() {
            public boolean holds() {
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        });
        AlertclassNotifcation alert = Robolectric.buildActivity(AlertclassNotifcation.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("Page Turner Books was asked to join.", text(alert, R.id.jointxt));
        // OK leads to NoticesActivity listing the notice, and choosing it and confirming deletes
        // it in StandIn.
        alert.findViewById(R.id.okbtn).performClick();

        final ListView list = (ListView) next(alert, NoticesActivity.class).findViewById(R.id.notices_list);
        waitFor("the notice listed", new Condition() {
            public boolean holds() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 1;
            }
        });
        assertEquals("Page Turner Books was asked to join.", list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        waitForAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the notice deleted on the stand-in", new Condition() {
            public boolean holds() {
                return StandIn.list("notices").size() == 0;
            }
        });
    }

    /** Notified while the app has no task; in front, a bare join-now message shows its alert once, a suggestion its Toast. */
    @Test
    public void joinNowMessagesShowOnceAndWithTheAppInNoTask() throws Exception {
        signInObserved("alice", "alice123");
        push("alice", "joinnowcontacted@Page Turner Books was contacted.");
        // Before inFront the app has no task, so this message arrives as a notification that opens
        // NoticesActivity.
        assertEquals(NoticesActivity.class.getName(), notified().getComponent().getClassName());

        inFront();
        push("alice", "joinnowcontacted@");
        push("alice", "joinnowsuggestion@");
        // @refresh_gc is pushed last and waited on, so the two bare join-now messages before it
        // are taken as handled once GC_REFRESH is seen.
        push("alice", "@refresh_gc");
        waitForGcRefresh();
        assertTrue(ShadowToast.showedToast("Merchant contact by CASH underway"));
        // Exactly two AlertclassNotifcation starts are queued, and nothing comes after them.
        for (int i = 0; i < 2; i++) {
            assertEquals(AlertclassNotifcation.class.getName(),
                    shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Pushes alice a boarding pass of this serial and barcode type, and opens the page its notification opens. */
    private BoardingpassDetailsPage pushedPass(String serial, String barcodeType) throws Exception {
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // All notifications are cancelled just above so that notified picks this pass's
        // notification. The pass is sent as XML after the boardingpassww@ prefix, with serial__no
        // and barcode__type filled from the arguments.
        push("alice", "boardingpassww@<pass><cardtype>Boarding Passes</cardtype><businessname>Sky Lines</businessname>"
                + "<departurecity>Springfield</departurecity><departurecode>SPF</departurecode>"
                + "<arrivalcity>Capital City</arrivalcity><arrivalcode>CPC</arrivalcode><gate>B12</gate>"
                + "<departuredate>2026-12-24</departuredate><departuretime>08:45</departuretime>"
                + "<serial__no>" + serial + "</serial__no><barcode__type>" + barcodeType + "</barcode__type>"
                + "<bgcolor>(40, 80, 160)</bgcolor></pass>");

        Intent intent = notified();
        assertEquals(BoardingpassDetailsPage.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(BoardingpassDetailsPage.class, intent).setup().get();
    }

    @Test
    public void aBoardingPassOpensItsPageWithTheFieldsOfTheXml() throws Exception {
        signInObserved("alice", "alice123");
        BoardingpassDetailsPage page = pushedPass("SL-1001", "QR Code");
        // shown and ids pair by index: each value from the XML must appear in the view with the id
        // at the same index.
        String[] shown = {"Sky Lines", "B12", "Springfield", "SPF", "Capital City", "CPC", "08:45", "2026-12-24",
            "SL-1001"};
        int[] ids = {R.id.boarding_tv_name, R.id.boarding_tv_gate_no, R.id.boarding_tv_source,
            R.id.boarding_tv_source_short, R.id.boarding_tv_dest, R.id.boarding_tv_dest_short, R.id.boarding_tv_depart,
            R.id.boarding_tv_date, R.id.bartext};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(shown[i], text(page, ids[i]));
        }
    }

    @Test
    public void aPdf417OrAztecBoardingPassShowsItsWholeBarcode() throws Exception {
        signInObserved("alice", "alice123");
        for (String type : new String[] {"PDF417 Code", "Aztec Code"}) {
            BoardingpassDetailsPage page = pushedPass("SL-1001-SEAT-14C-GATE-B12", type);
            // The type is the failure message. For each type, GiftCardsTest.scanned must return
            // the whole long serial from the barcode image.
            assertEquals(type, "SL-1001-SEAT-14C-GATE-B12", GiftCardsTest.scanned((ImageView) page.findViewById(R.id.barimgs)));
        }
    }
}
