/*
 * Signs a registered user in, then opens each information page from the drawer in turn. For each
 * page it checks the action bar title and the URL the page's WebView last loaded.
 */
package com.am.donor.Fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.am.donor.Backend;
import com.am.donor.R;
import com.am.donor.activity.HomeScreenActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoPagesTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void drawerPagesOpenWithTitleAndPage() throws Exception {
        backend.register("Ravi", "ravi@example.org", "9876500001", "secret1", "O+", "Pune", 18.52, 73.85);
        backend.signIn("ravi@example.org", "secret1");
        HomeScreenActivity home = Backend.home().get();
        int[] navs = {R.id.nav_help_lay, R.id.nav_about_lay, R.id.nav_contact_lay, R.id.nav_endorsement_lay,
                R.id.nav_upcoming_lay};
        String[] titles = {"Do's and Don'ts", "About Us", "Contact Us", "Endorsements", "Upcoming Events"};
        String[] pages = {"dos-and-donts/", "about-us/", "contact-us/", "endorsements/", "upcoming-events/"};
        for (int i = 0; i < navs.length; i++) {
            // ProfileFragmentTest.open presses the drawer item and returns the shown fragment,
            // whose view holds the page's WebView.
            WebView page = ProfileFragmentTest.open(home, navs[i]).getView().findViewById(R.id.webview);
            assertEquals(titles[i], home.getSupportActionBar().getTitle().toString());
            // Every page loads one fixed base address plus its own slug; the titles, pages and
            // navs arrays must stay in the same order.
            assertEquals("http://donor-help.example/" + pages[i], shadowOf(page).getLastLoadedUrl());
        }
    }
}
