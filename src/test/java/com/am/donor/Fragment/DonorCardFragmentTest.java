package com.am.donor.Fragment;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.am.donor.Backend;
import com.am.donor.R;
import com.am.donor.Waiter;
import com.am.donor.activity.HomeScreenActivity;
import com.am.donor.activity.TermsAndConditionActivity;
import com.am.donor.model.UserDetails;
import com.am.donor.task.RegisterTask;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DonorCardFragmentTest {

    @Rule
    public Backend backend = new Backend();

    private final GreenMail greenMail = new GreenMail(
            new ServerSetup(Integer.getInteger("mail.smtp.port"), "127.0.0.1", ServerSetup.PROTOCOL_SMTP));

    @After
    public void stopMail() {
        greenMail.stop();
    }

    @Test
    public void cardShowsTheUserAndMailsItsQrCode() throws Exception {
        TermsAndConditionActivity terms = Robolectric.buildActivity(TermsAndConditionActivity.class).setup().get();
        UserDetails user = new UserDetails();
        user.setFirstName("Asha");
        user.setLastName("Rao");
        user.setEmail("asha@example.org");
        user.setPhone("9876543210");
        user.setPassword("secret1");
        user.setCity("Pune");
        user.setBloodGroup("B+");
        File qr = new File(terms.getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(qr)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        user.setQRCodeFile(qr);
        RegisterTask register = new RegisterTask(terms, user);
        register.execute();
        Waiter.waitFor(() -> register.getStatus() == AsyncTask.Status.FINISHED);

        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        home.findViewById(R.id.nav_share).performClick();
        Waiter.waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.fragment_main)
                instanceof DonorCardFragment);
        DonorCardFragment card = (DonorCardFragment) home.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_main);
        Waiter.waitFor(() -> card.card_qr_code.getDrawable() != null);
        assertEquals("ASHA RAO", card.card_name.getText().toString());
        assertEquals("B+", card.card_blood_group.getText().toString());

        greenMail.setUser("mailer@app.example", "mailer@app.example", "YOUR_MAIL_PASSWORD");
        greenMail.start();
        ShadowToast.reset();
        card.card_mail_btn.performClick();
        Waiter.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Mail Sent. Please check your register mail id.", ShadowToast.getTextOfLatestToast());
        MimeMessage mail = greenMail.getReceivedMessages()[0];
        assertEquals("asha@example.org", mail.getAllRecipients()[0].toString());
        MimeMultipart parts = (MimeMultipart) mail.getContent();
        assertEquals("donor_card_qrcode.jpeg", parts.getBodyPart(1).getFileName());

        greenMail.stop();
        ShadowToast.reset();
        card.card_mail_btn.performClick();
        Waiter.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Getting some Error. Please Try again Later", ShadowToast.getTextOfLatestToast());
    }
}
