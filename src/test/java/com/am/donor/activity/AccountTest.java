/*
 * Walks the account flows from MainActivity with the Backend rule answering requests. Each screen
 * is built with open from the intent the previous screen started, and next waits for that intent
 * and checks its target, so each test reads as a chain of screens. Before each test a network
 * location fix is set; afterwards the Facebook and Google accounts set by a test are cleared so
 * they cannot carry into the next one. Server effects such as mails and SMS codes are read through
 * backend.server, and toasts are awaited with toast because most actions answer asynchronously.
 */
package com.am.donor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.am.donor.Backend;
import com.am.donor.Fragment.NotificationFragment;
import com.am.donor.R;
import com.am.donor.Waiter;
import com.am.donor.model.UserDetails;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign-in, sign-up, social sign-in and logout, from MainActivity against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {

    @Rule
    public Backend backend = new Backend();

    SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Donor_pref", Context.MODE_PRIVATE);

    @Before
    public void location() {
        // With the network provider enabled and this fix simulated, any screen asking that
        // provider for a location receives these coordinates.
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(18.52);
        fix.setLongitude(73.85);
        shadowOf(lm).simulateLocation(fix);
    }

    @After
    public void signOutStandIns() {
        Session.setTestUser(null);
        Plus.setSignedInAccount(null, null);
    }

    @Test
    public void welcomeLinksOpenTheirPagesAndSignedInStartKeepsExtras() throws Exception {
        MainActivity main = open(MainActivity.class, null);
        // The terms text is a Spanned; its two ClickableSpans come in text order, matched by index
        // with words, pages and screens.
        Spanned text = (Spanned) main.text_terms.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        String[] words = {"Terms and Conditions", "Privacy Policy"}, pages = {"terms_and_conditions", "privacy_policy"};
        Class<?>[] screens = {TermsAndConditionActivity.class, PolicyActivity.class};
        for (int i = 0; i < 2; i++) {
            assertEquals(words[i], text.subSequence(text.getSpanStart(links[i]), text.getSpanEnd(links[i])).toString());
            // Clicking a span starts its page screen, which is then built from that started
            // intent.
            links[i].onClick(main.text_terms);
            AppCompatActivity shown = open(screens[i].asSubclass(AppCompatActivity.class), next(main, screens[i]));
            assertEquals(words[i], shown.getSupportActionBar().getTitle().toString());
            assertEquals("file:///android_asset/" + pages[i] + ".html",
                    shadowOf((WebView) shown.findViewById(R.id.webview)).getLastLoadedUrl());
            // The asset file itself is read as well (the \A delimiter makes the whole stream one
            // token), to prove the loaded page exists and carries a matching heading.
            assertTrue(new Scanner(shown.getAssets().open(pages[i] + ".html"), "UTF-8").useDelimiter("\\A").next()
                    .contains("<h1>" + words[i] + "</h1>"));
        }
        // Opened without an intent, as from the welcome link, the terms screen keeps its accept
        // button hidden.
        assertFalse(open(TermsAndConditionActivity.class, null).accept.isShown());

        prefs.edit().putBoolean("ISLOGIN", true).commit();
        // A signed-in start carrying a "notification" extra must pass it on to home, which then
        // shows NotificationFragment.
        MainActivity start = open(MainActivity.class, new Intent().putExtra("notification", "notification"));
        HomeScreenActivity home = open(HomeScreenActivity.class, next(start, HomeScreenActivity.class));
        assertTrue(home.currentFragment instanceof NotificationFragment);
    }

    @Test
    public void signInWithEmailOrPhone() throws Exception {
        backend.register("Asha", "asha@example.org", "9876543210", "secret1", "B+", "Pune", 18.5, 73.8);
        MainActivity main = open(MainActivity.class, null);
        main.signinbtn.performClick();
        SignInActivity signIn = open(SignInActivity.class, next(main, SignInActivity.class));
        // With both fields blank, the toast is checked right away, so this check runs without a
        // server round trip.
        signIn.signinbtn.performClick();
        assertEquals("Email & Password can't be blank", ShadowToast.getTextOfLatestToast());
        signIn.login_id.setText("asha@example.org");
        signIn.password.setText("wrong");
        signIn.signinbtn.performClick();
        // A wrong password needs the server's answer, so the toast is awaited.
        toast("Authentication Error");
        signIn.password.setText("secret1");
        signIn.signinbtn.performClick();
        HomeScreenActivity home = open(HomeScreenActivity.class, next(signIn, HomeScreenActivity.class));
        // The drawer header shows the name in capitals followed by the blood group.
        assertTrue(((TextView) home.findViewById(R.id.displayName)).getText().toString().startsWith("ASHA TESTER, B+"));

        // Clearing the preferences signs out locally, so the next SignInActivity can sign in
        // again, this time with the phone number.
        prefs.edit().clear().commit();
        signIn = open(SignInActivity.class, null);
        signIn.login_id.setText("9876543210");
        signIn.password.setText("secret1");
        signIn.signinbtn.performClick();
        next(signIn, HomeScreenActivity.class);
        // A successful sign-in stores the profile's first name and ISLOGIN in the preferences.
        assertEquals("Asha", prefs.getString("first_name", ""));
        assertTrue(prefs.getBoolean("ISLOGIN", false));
    }

    @Test
    public void forgotPassword() throws Exception {
        backend.register("Asha", "asha@example.org", "9876543210", "secret1", "B+", "Pune", 18.5, 73.8);
        SignInActivity signIn = open(SignInActivity.class, null);
        // Each case pairs the typed address with the expected toast: a malformed address, an
        // unknown one, then the registered one, which also gets a new-password mail.
        String[][] cases = {{"asha@", "Invalid email id"}, {"nobody@example.org", "Email not exist"},
                {"asha@example.org", "Please check mail"}};
        for (String[] c : cases) {
            // The dialog is reopened for each case and found as the latest one shown.
            signIn.forgot_password.performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.email_id)).setText(c[0]);
            dialog.findViewById(R.id.submit).performClick();
            toast(c[1]);
        }
        assertTrue(backend.server.lastMail("asha@example.org").startsWith("Your new password"));
    }

    @Test
    public void facebookSignIn() throws Exception {
        // The account's id, first name, last name and email are what the sign-in must copy into
        // the form.
        Session.setTestUser(new GraphUser("fb-1", "Meera", "Iyer", "meera@example.org"));
        Intent more = social(R.id.facebookbtn, MoreDetailActivity.class);
        MoreDetailActivity form = open(MoreDetailActivity.class, more);
        assertEquals("Meera Iyer meera@example.org", texts(form.first_name, form.last_name, form.email));
        // A social sign-up asks for no password, so that field stays hidden.
        assertFalse(form.password.isShown());

        // With no Facebook user set, sign-in from SignInActivity fails with the internal error
        // toast.
        Session.setTestUser(null);
        open(SignInActivity.class, null).facebookbtn.performClick();
        toast("Internal Error.Please Try later");
    }

    @Test
    public void googleSignIn() throws Exception {
        // The photo URL ends in sz=50; the app rewrites it to sz=400 in the UserDetails it passes
        // on.
        Plus.setSignedInAccount("ravi@gmail.com", new Person("g-7", "Ravi Kumar", "http://example.org/p.jpg?sz=50"));
        Intent more = social(R.id.googlebtn, MoreDetailActivity.class);
        UserDetails user = (UserDetails) more.getSerializableExtra("userdetails");
        assertEquals("http://example.org/p.jpg?sz=400", user.getProfileImage());
        MoreDetailActivity form = open(MoreDetailActivity.class, more);
        assertEquals("Ravi Kumar ravi@gmail.com", texts(form.first_name, form.last_name, form.email));
        // Registering a social account with token g-7 directly on the server makes the next Google
        // sign-in with that id go straight home instead of to the form.
        Backend.post("register.php", "is_social", "1", "social_token", "g-7", "first_name", "Social", "city", "Pune");
        social(R.id.googlebtn, HomeScreenActivity.class);
    }

    @Test
    public void googleSignInWithoutAccountAsksTheChooser() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored after the offline step.
        NetworkInfo network = cm.getActiveNetworkInfo();
        for (Class<? extends Activity> start : new Class[] {MainActivity.class, SignInActivity.class}) {
            Activity activity = open(start, null);
            shadowOf(cm).setActiveNetworkInfo(null); // no network: the connection fails with no resolution
            ShadowToast.reset();
            // Offline, the connect fails: a toast appears and the dialog just shown is dismissed.
            activity.findViewById(R.id.googlebtn).performClick();
            Dialog offline = ShadowDialog.getLatestDialog();
            toast("Internal Error.Please Try later");
            assertFalse(offline.isShowing());
            shadowOf(cm).setActiveNetworkInfo(network);
            // With network but no account, the app opens an account chooser; it is answered with
            // cancel first, then with OK after an account has been set, and each answer must close
            // the wait dialog.
            for (int answer : new int[] {Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
                activity.findViewById(R.id.googlebtn).performClick();
                Dialog wait = ShadowDialog.getLatestDialog();
                Waiter.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
                Intent chooser = shadowOf(activity).getNextStartedActivity(); // receiveResult needs it started for result
                assertTrue(wait.isShowing());
                if (answer == Activity.RESULT_OK) {
                    Plus.setSignedInAccount("ravi@gmail.com", new Person("g-8", "Ravi Kumar", "http://example.org/p.jpg?sz=50"));
                }
                shadowOf(activity).receiveResult(chooser, answer, null);
                assertFalse(wait.isShowing());
            }
            // Only the OK answer leads on, to MoreDetailActivity.
            next(activity, MoreDetailActivity.class);
            // The account is cleared so that the SignInActivity round starts with no account
            // again.
            Plus.setSignedInAccount(null, null);
        }
    }

    @Test
    public void signUpThroughTermsAndSmsToHome() throws Exception {
        backend.register("Asha", "asha@example.org", "9876543210", "secret1", "B+", "Pune", 18.5, 73.8);
        MainActivity main = open(MainActivity.class, null);
        main.signupbtn.performClick();
        SignUpActivity form = open(SignUpActivity.class, next(main, SignUpActivity.class));
        // A malformed email with every other field empty must put an error on all six fields.
        form.email.setText("ravi@");
        form.signup_submit.performClick();
        for (EditText field : new EditText[] {form.first_name, form.last_name, form.email, form.phone, form.password, form.city}) {
            assertNotNull(field.getError());
        }
        form.first_name.setText("Ravi");
        form.last_name.setText("Verma");
        form.email.setText("asha@example.org");
        form.phone.setText("9123456780");
        form.password.setText("pw1234");
        form.city.setText("Mumbai");
        // The blood group picked at this position is what the QR data below must show as
        // blood_type.
        form.blood_group.setSelection(6);
        form.signup_submit.performClick();
        // The email already belongs to the registered user, so the server refuses it.
        toast("Email already registered");
        form.email.setText("ravi@example.org");
        form.phone.setText("9876543210");
        form.signup_submit.performClick();
        toast("Phone number already registered");
        // Neither refused attempt started another screen.
        assertNull(shadowOf(form).peekNextStartedActivity());
        form.phone.setText("9123456780");
        form.signup_submit.performClick();

        RegFinishActivity fin = open(RegFinishActivity.class, next(form, RegFinishActivity.class));
        fin.findViewById(R.id.donation_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so month 0 set here reads back as 01 in the date checked
        // below.
        picker.updateDate(2024, 0, 15);
        click(picker, DialogInterface.BUTTON_POSITIVE);
        ((Switch) fin.findViewById(R.id.allergy)).setChecked(true);
        ((EditText) fin.findViewById(R.id.allergydesc)).setText("Penicillin");
        // Saving builds UserDetails with the date, allergy flag 1, the description and a QR code
        // file, and passes them to the terms screen.
        fin.findViewById(R.id.save).performClick();
        Intent terms = next(fin, TermsAndConditionActivity.class);
        UserDetails user = (UserDetails) terms.getSerializableExtra("userdetails");
        assertEquals("2024-01-15 1 Penicillin", user.getLastDonationDate() + " " + user.getAllery() + " " + user.getAllergyDesc());
        // The QR JPEG is decoded back: its pixels are fed to ZXing as RGB luminance and binarized,
        // and the text read is JSON of the user's fields.
        byte[] jpeg = Files.readAllBytes(user.getQRCodeFile().toPath());
        Bitmap qr = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        JSONObject data = new JSONObject(new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());
        assertEquals("Ravi Verma 9123456780 ravi@example.org O+ Mumbai", data.getString("name") + " " + data.getString("phone")
                + " " + data.getString("email") + " " + data.getString("blood_type") + " " + data.getString("city"));
        // This path enters a wrong SMS code before the right one.
        acceptAndVerify(terms, true);
    }

    @Test
    public void socialSignUpThroughMoreDetail() throws Exception {
        Session.setTestUser(new GraphUser("fb-2", "Meera", "Iyer", "meera@example.org"));
        MainActivity main = open(MainActivity.class, null);
        main.facebookbtn.performClick();
        MoreDetailActivity form = open(MoreDetailActivity.class, next(main, MoreDetailActivity.class));
        form.phone.setText("9000000001");
        form.city.setText("Chennai");
        form.signup_submit.performClick();
        RegFinishActivity fin = open(RegFinishActivity.class, next(form, RegFinishActivity.class));
        // Save is pressed with no optional fields filled in.
        fin.findViewById(R.id.save).performClick();
        // The social path goes straight to the right code.
        acceptAndVerify(next(fin, TermsAndConditionActivity.class), false);
        prefs.edit().clear().commit();
        social(R.id.facebookbtn, HomeScreenActivity.class); // the account is known now
    }

    @Test
    public void logoutFromTheDrawer() throws Exception {
        backend.register("Asha", "asha@example.org", "9876543210", "secret1", "B+", "Pune", 18.5, 73.8);
        backend.signIn("asha@example.org", "secret1");
        MainActivity main = open(MainActivity.class, null);
        HomeScreenActivity home = open(HomeScreenActivity.class, next(main, HomeScreenActivity.class));
        home.nav_logout_lay.performClick();
        // Logout first asks for confirmation in an AlertDialog.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to Logout?", shadowOf(confirm).getMessage().toString());
        click(confirm, DialogInterface.BUTTON_POSITIVE);
        next(home, MainActivity.class);
        // The default is true, so a missing key would also fail the check.
        assertFalse(prefs.getBoolean("ISLOGIN", true));
        MainActivity again = open(MainActivity.class, null);
        // A fresh MainActivity no longer forwards anywhere, and the sign-in button shows again.
        assertNull(shadowOf(again).peekNextStartedActivity());
        assertTrue(again.signinbtn.isShown());
    }

    /** Terms accepted, then (a wrong and) the right SMS code: HomeScreenActivity. */
    private void acceptAndVerify(Intent toTerms, boolean wrongCodeFirst) throws Exception {
        // Accepting the terms moves on to SMS verification and already marks the user signed in.
        TermsAndConditionActivity terms = open(TermsAndConditionActivity.class, toTerms);
        terms.accept.performClick();
        SmsVerificationActivity sms = open(SmsVerificationActivity.class, next(terms, SmsVerificationActivity.class));
        assertTrue(prefs.getBoolean("ISLOGIN", false));
        if (wrongCodeFirst) {
            // A code made of zeros is expected to be rejected with "Invalid Code".
            sms.sms_code.setText("000000");
            sms.verify.performClick();
            toast("Invalid Code");
        }
        // The right code is read from the server by the user id the app stored in preferences.
        sms.sms_code.setText(backend.server.smsCode(prefs.getString("user_id", "")));
        sms.verify.performClick();
        next(sms, HomeScreenActivity.class);
    }

    /** Taps the social button on MainActivity and on SignInActivity; each opens `to`. */
    private static Intent social(int button, Class<?> to) throws Exception {
        // Both start screens are tried in turn and each must open `to`; only the intent from
        // SignInActivity, the last one, is returned.
        Intent last = null;
        for (Class<? extends Activity> start : new Class[] {MainActivity.class, SignInActivity.class}) {
            Activity activity = open(start, null);
            activity.findViewById(button).performClick();
            last = next(activity, to);
        }
        return last;
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs the activity through create, start and resume and makes it visible; a null
        // intent gives the default launch intent.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Intent next(Activity from, Class<?> to) throws Exception {
        // Waits for a started activity, then takes it off the queue and fails unless it targets
        // `to`.
        Waiter.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(to.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void toast(String start) throws Exception {
        // Waits until the latest toast starts with the given text; only the prefix is compared.
        Waiter.waitFor(() -> ShadowToast.getLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith(start));
    }

    private static String texts(TextView... views) {
        // Joins the views' texts with single spaces, e.g. first name, last name and email become
        // one line.
        return TextUtils.join(" ", Arrays.stream(views).map(TextView::getText).toArray());
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper runs what the click posted, such as the dialog's button handler.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
