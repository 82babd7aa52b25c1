/*
 * Delegates inflation and WebView setup to HelpFragment, then retitles the screen and loads the
 * upcoming-events page in place of the help page that super started, so this screen shares the
 * help screen's layout and menu.
 */
package com.am.donor.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.am.donor.activity.HomeScreenActivity;

/**
 * The upcoming events page: HelpFragment's WebView, title and menu handling, on another page of the same site.
 */
public class UpcomingFragment extends HelpFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // browser is set up by super, so the title and URL changes come after this call.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        HomeScreenActivity.changeTitle("Upcoming Events");
        // replaces the help page super has just started loading
        browser.loadUrl("http://donor-help.example/upcoming-events/");
        return rootView;
    }
}
