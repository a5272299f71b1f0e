/*
 * Exercises service methods that no screen calls, through the ICardDataProvider bound by a login
 * or signed-in home screen, and checks what comes back. Each call answers through a listener that
 * appends to a list, and first polls until that list has an entry. Refusals show alerts instead,
 * which alertText collects and closes. Results are checked against the records StandIn reads and
 * changes, and some tests alter a record and then call again to see the refusal.
 */
package com.android.cashww.icard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;

import com.android.cashww.icard.webservice.Bank;
import com.android.cashww.icard.webservice.BigDeal;
import com.android.cashww.icard.webservice.Coupon;
import com.android.cashww.icard.webservice.CouponList;
import com.android.cashww.icard.webservice.EmailSmsTemplates;
import com.android.cashww.icard.webservice.HintQuestion;
import com.android.cashww.icard.webservice.Merchant;
import com.android.cashww.icard.webservice.MerchantDetails;
import com.android.cashww.icard.webservice.PersonListItem;
import com.android.cashww.icard.webservice.Settings;
import com.android.cashww.icard.webservice.TransactionList;
import com.android.cashww.icard.webservice.TransactionListItem;

import org.branoren.cashww.cashicard.R;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.StandIn;

/** The service's calls that no screen makes, through the service a signed-in screen has bound. */
public class OtherCallsTest extends AppTestBase {

    /** The first value a listener gave, once it has given one. */
    private static <T> T first(final List<T> got) throws Exception {
        // The listener may answer after the call returns, so this polls instead of reading at
        // once.
        waitFor("the listener", new Condition() {
            public boolean holds() {
                return !got.isEmpty();
            }
        });
        // Only the first answer is returned, so tests that call again clear the list first.
        return got.get(0);
    }

    /** Once an alert shows, the texts of the alerts showing, one a line, oldest first; they are closed. */
    private static String alertText() throws Exception {
        waitForAlert();
        StringBuilder texts = new StringBuilder();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Progress dialogs and dialogs already closed are skipped, so only message alerts
            // still showing are collected.
            if (d.isShowing() && !(d instanceof ProgressDialog)) {
                // The first text gets no separator and each later one is preceded by a newline, in
                // the order getShownDialogs lists them.
                texts.append(texts.length() == 0 ? "" : "\n").append(message((AlertDialog) d));
                // Dismissing each alert means the next alertText call sees only alerts shown after
                // this one.
                d.dismiss();
            }
        }
        return texts.toString();
    }

    @Test
    public void registrationChecksEmailAndPhoneAndTheNewMemberSignsIn() throws Exception {
        LoginActivity login = startLogin();
        locate(40.7411, -73.9896);
        login.icardService.getLocation();
        final List<Boolean> got = new ArrayList<Boolean>();
        login.icardService.validateEmail(login, "alice@wallet.example", new ICardDataProvider.EmailValidationListener() {
            public void validateEmail(boolean free) {
                got.add(free);
            }
        });
        login.icardService.validatePhone(login, "5550199", new ICardDataProvider.PhoneValidationListener() {
            public void validatePhone(boolean free) {
                got.add(free);
            }
        });
        // The two answers can arrive in either order, so only the mix of one taken and one free is
        // checked.
        waitFor("both checks", new Condition() {
            public boolean holds() {
                return got.size() == 2;
            }
        });
        assertTrue(got.contains(false) && got.contains(true));

        final List<List<String>> questions = new ArrayList<List<String>>();
        login.icardService.getSecurityQuestions(login, new ICardDataProvider.SecurityQuestionsListener() {
            public void getSecurityQuestions(List<String> list) {
                questions.add(list);
            }
        });
        // The second question on the list is used for registration.
        String question = first(questions).get(1);

        final List<Boolean> registered = new ArrayList<Boolean>();
        ICardDataProvider.RegistrationListener listener = new ICardDataProvider.RegistrationListener() {
            public void registerNewUser(boolean success) {
                registered.add(success);
            }
        };
        login.icardService.registration(login, "Dan", "Ortiz", "dan123", "5550199", "dan@wallet.example",
                "iVBORw0KGgo=", question, "Austin", "", "5550199", listener);
        assertTrue(first(registered));
        registered.clear();
        // The same email in another letter case, with a different number, is refused with an alert
        // saying it is already registered.
        login.icardService.registration(login, "Dan", "Other", "pass99", "5550198", "DAN@wallet.example",
                "iVBORw0KGgo=", question, "Austin", "", "5550198", listener);
        assertFalse(first(registered));
        assertTrue(alertText().contains("already registered"));

        // The new member signs in with the email and the password given at registration.
        ICardActivity home = signIn("dan@wallet.example", "dan123");
        assertEquals("dan@wallet.example", home.icardService.getLoggedInMember().getEmail());
    }

    @Test
    public void securityQuestionAndResetWithAWrongThenTheRightAnswer() throws Exception {
        LoginActivity login = startLogin();
        final List<HintQuestion> got = new ArrayList<HintQuestion>();
        login.icardService.getSecurityQuestion(login, "bob@wallet.example", new ICardDataProvider.GetSecurityQuestionListener() {
            public void getSecurityQuestion(HintQuestion question) {
                got.add(question);
            }
        });
        String question = first(got).getHintQ();
        assertEquals("In which city were you born?", question);

        login.icardService.resetPassword(login, question, "Seattle", "bob@wallet.example");
        // The wrong answer shows reset_failure alone, and the right answer shows reset_success.
        assertEquals(login.getString(R.string.reset_failure), alertText());
        login.icardService.resetPassword(login, question, "portland", "bob@wallet.example");
        assertEquals(login.getString(R.string.reset_success), alertText());

        // The new password is read from the first stored mail, and signing in with it proves the
        // reset changed the password.
        String mailed = StandIn.str(StandIn.list("mails").get(0).getAsJsonObject(), "password");
        signIn("bob", mailed);
    }

    @Test
    public void settingsAreReadChangedAndReadBack() throws Exception {
        final ICardActivity home = signIn("alice", "alice123");
        final List<Settings> got = new ArrayList<Settings>();
        ICardDataProvider.SettingsListener listener = new ICardDataProvider.SettingsListener() {
            public void getSettings(Settings settings) {
                got.add(settings);
            }

            public void sessionHasExpired() {
            }
        };
        home.icardService.getSettings(home, listener);
        Settings settings = first(got);
        assertEquals("USD", settings.getDefaultCurrency());
        // Category 1 starts ticked. After the change only it should be unticked, while category 2
        // keeps its tick.
        assertTrue(settings.get_mCategoryArrayList().get(1).getIsselected());

        settings.setDefaultCurrency("EUR");
        settings.setMmRadius("12");
        settings.get_mCategoryArrayList().get(1).setIsselected(false);
        home.icardService.setSettings(home, settings);
        // Saving answers with an alert rather than a listener call, so alertText is the signal
        // that the save has ended.
        assertEquals(home.getString(R.string.settings_save_success), alertText());

        // Clearing the list makes first wait for the new answer instead of returning the old
        // settings.
        got.clear();
        home.icardService.getSettings(home, listener);
        settings = first(got);
        assertEquals("EUR", settings.getDefaultCurrency());
        assertEquals("12", settings.getMmRadius());
        assertFalse(settings.get_mCategoryArrayList().get(1).getIsselected());
        assertTrue(settings.get_mCategoryArrayList().get(2).getIsselected());
    }

    @Test
    public void bankDetailsHoldTheMembersShareOfThePooledAccount() throws Exception {
        ICardActivity home = signIn("bob", "bob456");
        final List<Bank> got = new ArrayList<Bank>();
        home.icardService.getBankDetails(home, new ICardDataProvider.BankDetailsListener() {
            public void bankDetails(Bank bank) {
                got.add(bank);
            }

            public void sessionHasExpired() {
            }
        });
        Bank bank = first(got);
        // The member's own balance and the pooled account's total are separate fields of one Bank.
        assertEquals("1200.50", bank.getMyAccountBalance());
        assertEquals("17525.75", bank.getBankAccountBalance());
        assertEquals("First Springfield Bank", bank.getBankName());
    }

    @Test
    public void invitationTemplatesCarryTheMembersNameAndCode() throws Exception {
        ICardActivity home = signIn("carol", "carol789");
        final List<EmailSmsTemplates> got = new ArrayList<EmailSmsTemplates>();
        home.icardService.getEmailAndSMSTemplates(home, new ICardDataProvider.EmailSMSTemplatesListener() {
            public void getEmailSMSTemplates(EmailSmsTemplates template) {
                got.add(template);
            }

            public void sessionHasExpired() {
            }
        });
        EmailSmsTemplates templates = first(got);
        // The email template must carry the member's full name and the SMS template the member's
        // code, and each text is shown if its check fails.
        assertTrue(templates.getEmailTemplate(), templates.getEmailTemplate().contains("Carol Reyes"));
        assertTrue(templates.getSmsTemplate(), templates.getSmsTemplate().contains("1003"));
    }

    @Test
    public void bigDealUntilItExpires() throws Exception {
        ICardActivity home = signIn("alice", "alice123");
        final List<BigDeal> got = new ArrayList<BigDeal>();
        ICardDataProvider.IBigDealListener listener = new ICardDataProvider.IBigDealListener() {
            public void getBigDeal(BigDeal bigDeal) {
                got.add(bigDeal);
            }

            public void sessionHasExpired() {
            }
        };
        home.icardService.getBigDeal(home, listener);
        BigDeal deal = first(got);
        assertEquals("302", deal.getCouponId());
        assertEquals("Corner Cafe", deal.getMerchantBusinessName());

        // Setting a past expiration on coupon 302 ends the deal, so the next call answers with
        // alerts rather than the listener.
        StandIn.find("merchantCoupons", "id", "302").addProperty("expiration", "2020-01-01");
        home.icardService.getBigDeal(home, listener);
        String alerts = alertText();
        // Two alerts show, the service's message first and then big_deal_failure after a newline,
        // which is why the ending is checked together with that newline.
        assertTrue(alerts, alerts.contains("no big deal")
                && alerts.endsWith("\n" + home.getString(R.string.big_deal_failure)));
    }

    @Test
    public void sayNameMerchantAddedTwiceListedAndDeleted() throws Exception {
        ICardActivity home = signIn("alice", "alice123");
        home.icardService.addSayNameMerchant(home, "201", "u1001");
        assertEquals(home.getString(R.string.added_sayname), alertText());
        home.icardService.addSayNameMerchant(home, "CAFE201", "u1001");
        // Adding again under another id is reported as already added, so only one new entry
        // results.
        assertEquals(home.getString(R.string.already_sayname), alertText());

        final List<List<PersonListItem>> got = new ArrayList<List<PersonListItem>>();
        ICardDataProvider.SayNameMerchantsListener listener = new ICardDataProvider.SayNameMerchantsListener() {
            public void sayNameMerchantsList(List<PersonListItem> merchants) {
                got.add(merchants);
            }

            public void sessionHasExpired() {
            }
        };
        home.icardService.getSayNameMerchants(home, "u1001", listener);
        List<PersonListItem> merchants = first(got);
        // The list has two entries, and the one added here is second, with id 201.
        assertEquals(2, merchants.size());
        PersonListItem cafe = merchants.get(1);
        assertEquals(201, cafe.getId());

        final List<Boolean> deleted = new ArrayList<Boolean>();
        home.icardService.deleteSayNameMerchant(home, cafe, "u1001", new ICardDataProvider.DeleteSayNameMerchantListener() {
            public void deleteSuccess() {
                deleted.add(true);
            }

            public void sessionHasExpired() {
            }
        });
        // The first call only waits for deleteSuccess; the alert then shows the merchant's
        // business name followed by delete_sayname.
        first(deleted);
        assertEquals("Corner Cafe" + home.getString(R.string.delete_sayname), alertText());
        got.clear();
        home.icardService.getSayNameMerchants(home, "u1001", listener);
        // After the delete one entry remains, with id 203.
        assertEquals(203, first(got).get(0).getId());
        assertEquals(1, got.get(0).size());
    }

    @Test
    public void couponDetailsAndAnUnknownCoupon() throws Exception {
        ICardActivity home = signIn("bob", "bob456");
        final List<Object> got = new ArrayList<Object>();
        ICardDataProvider.ICouponDetailsListener listener = new ICardDataProvider.ICouponDetailsListener() {
            public void getCouponDetails(Coupon coupon) {
                got.add(coupon);
            }

            public void onError() {
                got.add("error");
            }

            public void sessionHasExpired() {
            }
        };
        home.icardService.getCouponDetails(home, "303", listener);
        Coupon coupon = (Coupon) first(got);
        assertEquals("$5 off", coupon.getTitle());
        assertEquals("Page Turner Books", coupon.getMerchantName());

        got.clear();
        home.icardService.getCouponDetails(home, "999", listener);
        // An unknown coupon id makes the service call onError rather than getCouponDetails.
        assertEquals("error", first(got));
    }

    /** The merchant details of m201, as getMerchantDetails answers them. */
    private static MerchantDetails cafeDetails(ICardActivity home) throws Exception {
        final List<MerchantDetails> got = new ArrayList<MerchantDetails>();
        home.icardService.getMerchantDetails(home, "m201", new ICardDataProvider.IMerchantDetailsListener() {
            public void getMerchantDetails(MerchantDetails details) {
                got.add(details);
            }

            public void onError() {
            }

            public void sessionHasExpired() {
            }
        });
        return first(got);
    }

    @Test
    public void merchantDetailsCountWhatTheMerchantOffers() throws Exception {
        ICardActivity home = signIn("alice", "alice123");
        MerchantDetails details = cafeDetails(home);
        // The business name keeps the plus sign that the service returns in place of a space.
        assertEquals("Corner+Cafe", details.getMerchantDetails().getBusinessname());
        assertEquals("2", details.getCouponcount());
        assertEquals("1", details.getGiftcardcount());
        assertEquals("4", details.getItemcount());
        assertEquals("6", details.getCount());
    }

    @Test
    public void saleWithTheMerchantsCouponsAndNotWithAnothers() throws Exception {
        ICardActivity home = signIn("alice", "alice123");
        final List<CouponList> got = new ArrayList<CouponList>();
        // Coupons are fetched for the merchant object inside the details, so cafeDetails must
        // answer first.
        home.icardService.fetchCouponsList(home, cafeDetails(home).getMerchantDetails(), new ICardDataProvider.ICouponsFetchingListener() {
            public void getCouponsForMerchant(CouponList couponList) {
                got.add(couponList);
            }

            public void onError() {
            }

            public void onExceptionOccurred() {
            }

            public void sessionHasExpired() {
            }
        });
        CouponList coupons = first(got);
        assertEquals(2, coupons.getItems().size());

        // Both coupons belong to merchant 201, so the sale succeeds and their ids are stored as a
        // JSON array in couponSales.
        home.icardService.startSaleWithCoupons(home, "u1001", "201", coupons.getItems(), "0", null);
        assertEquals(home.getString(R.string.start_sale_with_coupon_success), alertText());
        assertEquals("[\"301\",\"302\"]", StandIn.list("couponSales").get(0).getAsJsonObject().get("coupons").toString());

        // The same coupons with merchant 202 are refused with two alerts, the service's message
        // and then start_sale_with_coupon_failed, and no second sale is stored.
        home.icardService.startSaleWithCoupons(home, "u1001", "202", coupons.getItems(), "0", null);
        String alerts = alertText();
        assertTrue(alerts, alerts.contains("is not Page Turner Books's")
                && alerts.endsWith("\n" + home.getString(R.string.start_sale_with_coupon_failed)));
        assertEquals(1, StandIn.list("couponSales").size());
    }

    /** The member's history, as the app reads it, by transaction id. */
    private static TransactionListItem inHistory(ICardActivity home, String id) throws Exception {
        final List<TransactionList> got = new ArrayList<TransactionList>();
        home.icardService.getTransactions(home, 20, 0, new ICardDataProvider.TransactionsListener() {
            public void transactions(TransactionList transactions) {
                got.add(transactions);
            }

            public void nothingToLoad() {
            }

            public void onCancel() {
            }

            public void onError() {
            }

            public void sessionHasExpired() {
            }
        });
        // Searches the first answer's items for the id, and fails the test when it is not there.
        for (TransactionListItem item : first(got).getItems()) {
            if (item.getId().equals(id)) {
                return item;
            }
        }
        throw new AssertionError("no transaction " + id);
    }

    /** A note on a transaction that is not the member's shows the refusal and answers the listener nothing. */
    @Test
    public void transactionNoteChangedAndReadBackInTheHistory() throws Exception {
        ICardActivity home = signIn("alice", "alice123");
        final List<String> got = new ArrayList<String>();
        ICardDataProvider.UpdateTransactionNoteListener listener = new ICardDataProvider.UpdateTransactionNoteListener() {
            public void updateTransactionNote(String result) {
                got.add(result);
            }
        };
        home.icardService.updateTransactionNote(home, 110, "Books for the trip", listener);
        // The listener gets the service's message as a string, and the note is then read back
        // through the transaction history.
        assertEquals("Notes updated.", first(got));
        assertEquals("Books for the trip", inHistory(home, "110").getNotes());

        home.icardService.updateTransactionNote(home, 999, "Not mine", listener);
        // For an unknown id the refusal shows as an alert with the service's reason on a second
        // line, and the listener gets no second answer.
        assertEquals("Could not update notes.\nUnknown transaction 999", alertText());
        assertEquals(1, got.size());
    }

    @Test
    public void transactionPhotoSentAndServed() throws Exception {
        ICardActivity home = signIn("alice", "alice123");
        // Before any photo is sent, the URL shown ends with photo=0.
        assertTrue(inHistory(home, "111").getPhotoUrlToShow().endsWith("photo=0"));
        byte[] photo = StandIn.file("www.media-host.example", "media/members/u1001.png");
        // The photo bytes are queued on the service first, and after sendTransactionPhoto the
        // queue is empty.
        home.icardService.addTransactionPhoto(photo);
        final List<Boolean> sent = new ArrayList<Boolean>();
        home.icardService.sendTransactionPhoto(home, "111", new ICardDataProvider.TransactionPhotosListener() {
            public void sendPhoto() {
                sent.add(true);
            }

            public void sessionHasExpired() {
            }
        });
        first(sent);
        assertTrue(home.icardService.getTransactionPhotos().isEmpty());

        String url = inHistory(home, "111").getPhotoUrlToShow();
        final List<Drawable> drawn = new ArrayList<Drawable>();
        home.icardService.getImage(home, url, new App.ImageListener() {
            public void draw(Drawable d) {
                drawn.add(d);
            }
        });
        // The count is asserted without waiting, so getImage must draw before it returns here.
        assertEquals(1, drawn.size());
        // The transaction record now holds a stored path, and the bytes at that path equal the
        // ones sent.
        String path = StandIn.str(StandIn.find("transactions", "id", "111"), "photo");
        assertArrayEquals(photo, StandIn.file("www.media-host.example", path));
    }

    @Test
    public void lastTransactionsMerchant() throws Exception {
        ICardActivity home = signIn("bob", "bob456");
        final List<Merchant> got = new ArrayList<Merchant>();
        home.icardService.getLastTransactionForUser(home, new ICardDataProvider.IFetchLastTransactionForUserListener() {
            public void getTransaction(Merchant merchant) {
                got.add(merchant);
            }

            public void onError() {
            }

            public void sessionHasExpired() {
            }
        });
        // The last transaction's merchant comes back with id 202 and its logo path.
        assertEquals("202", first(got).getId());
        assertEquals("logos/m202.png", got.get(0).getLogoURL());
    }
}
