package com.am.donor.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.am.donor.Backend;
import com.am.donor.R;
import com.am.donor.activity.HomeScreenActivity;
import com.am.donor.activity.MainActivity;

import java.util.Scanner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoPagesTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void drawerPagesOpenWithTitleAndPage() throws Exception {
        backend.register("Ravi", "ravi@example.org", "9876500001", "secret1", "O+", "Pune", 18.52, 73.85);
        backend.signIn("ravi@example.org", "secret1");
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        int[] navs = {R.id.nav_help_lay, R.id.nav_about_lay, R.id.nav_contact_lay, R.id.nav_endorsement_lay,
                R.id.nav_upcoming_lay};
        String[] titles = {"Do's and Don'ts", "About Us", "Contact Us", "Endorsements", "Upcoming Events"};
        String[] pages = {"dos-and-donts/", "about-us/", "contact-us/", "endorsements/", "upcoming-events/"};
        for (int i = 0; i < navs.length; i++) {
            home.findViewById(navs[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            WebView page = home.getSupportFragmentManager().findFragmentById(R.id.fragment_main).getView()
                    .findViewById(R.id.webview);
            assertEquals(titles[i], home.getSupportActionBar().getTitle().toString());
            assertEquals("http://donor-help.example/" + pages[i], shadowOf(page).getLastLoadedUrl());
        }
    }

    @Test
    public void termsAndPolicyLinksOpenTheirPages() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView links = main.findViewById(R.id.text_terms);
        Spanned text = (Spanned) links.getText();
        String[] assets = {"terms_and_conditions.html", "privacy_policy.html"};
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        for (int i = 0; i < assets.length; i++) {
            String title = text.subSequence(text.getSpanStart(spans[i]), text.getSpanEnd(spans[i])).toString();
            spans[i].onClick(links);
            Intent next = shadowOf(main).getNextStartedActivity();
            AppCompatActivity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(AppCompatActivity.class), next).setup().get();
            assertEquals(title, screen.getSupportActionBar().getTitle().toString());
            WebView page = screen.findViewById(R.id.webview);
            assertEquals("file:///android_asset/" + assets[i], shadowOf(page).getLastLoadedUrl());
            String html = new Scanner(screen.getAssets().open(assets[i]), "UTF-8").useDelimiter("\\A").next();
            assertTrue(html.contains("<h1>" + title + "</h1>"));
        }
    }
}
