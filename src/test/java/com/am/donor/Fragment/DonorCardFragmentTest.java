/*
 * Tests the donor card screen for a user registered with a QR image. The card must show the user's
 * name in capitals, the blood group and the loaded QR image. Pressing the mail button must send
 * one message with the QR attachment to a local GreenMail SMTP server. Once that server is
 * stopped, the same button must show the error toast instead.
 */
package com.am.donor.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.am.donor.Backend;
import com.am.donor.R;
import com.am.donor.Waiter;
import com.am.donor.activity.HomeScreenActivity;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DonorCardFragmentTest {

    @Rule
    public Backend backend = new Backend();

    /**
     * Built at field time but not started until the mail step, so the server listens only while
     * the test expects a send.
     */
    private final GreenMail greenMail = new GreenMail(
            new ServerSetup(Integer.getInteger("mail.smtp.port"), "127.0.0.1", ServerSetup.PROTOCOL_SMTP));

    /**
     * Stops the server even when an assertion ends the test before its own stop call.
     */
    @After
    public void stopMail() {
        greenMail.stop();
    }

    @Test
    public void cardShowsTheUserAndMailsItsQrCode() throws Exception {
        File qr = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(qr)) {
            // A real 40×40 PNG is written, not arbitrary bytes: with native graphics it decodes
            // into an actual drawable, which the wait below needs.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Backend.post("register.php", "qr_code", qr, "first_name", "Asha", "last_name", "Rao", "email",
                "asha@example.org", "phone", "9876543210", "password", "secret1", "city", "Pune", "blood_type", "B+",
                "is_social", "0");
        backend.signIn("asha@example.org", "secret1");
        HomeScreenActivity home = Backend.home().get();
        DonorCardFragment card = ProfileFragmentTest.open(home, R.id.nav_share);
        // The image loads asynchronously, so the text fields are checked only after the drawable
        // is set.
        Waiter.waitFor(() -> card.card_qr_code.getDrawable() != null);
        // First and last name are joined and shown in capitals, so "Asha" plus "Rao" becomes "ASHA
        // RAO".
        assertEquals("ASHA RAO", card.card_name.getText().toString());
        assertEquals("B+", card.card_blood_group.getText().toString());

        // The sender account is created before start(), so it exists by the time the app connects.
        greenMail.setUser("mailer@app.example", "mailer@app.example", "YOUR_MAIL_PASSWORD");
        greenMail.start();
        // Reset so the wait below sees only the toast from this click.
        ShadowToast.reset();
        card.card_mail_btn.performClick();
        Waiter.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Mail Sent. Please check your register mail id.", ShadowToast.getTextOfLatestToast());
        assertTrue(greenMail.waitForIncomingEmail(5000, 1));
        MimeMessage mail = greenMail.getReceivedMessages()[0];
        assertEquals("asha@example.org", mail.getAllRecipients()[0].toString());
        MimeMultipart parts = (MimeMultipart) mail.getContent();
        // Part 0 is the message body; the QR image travels as the second part under a fixed file
        // name.
        assertEquals("donor_card_qrcode.jpeg", parts.getBodyPart(1).getFileName());

        // With no SMTP server listening, the second send fails, and the test expects the app's
        // generic error toast.
        greenMail.stop();
        ShadowToast.reset();
        card.card_mail_btn.performClick();
        Waiter.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Getting some Error. Please Try again Later", ShadowToast.getTextOfLatestToast());
    }
}
