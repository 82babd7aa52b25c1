/*
 * Shows the do's-and-don'ts help page in an embedded WebView, with a blocking progress dialog
 * while pages load. onCreateView starts the load, attaches MyWebViewClient and shows the first
 * dialog. The client keeps followed links in the same view, shows the dialog again when a page
 * starts and dismisses it when a page finishes. onDestroyView dismisses any dialog still showing
 * when the view goes away. prepareListData separately builds question headings mapped to lists of
 * answer lines, stored in the listDataHeader and listDataChild fields.
 */
package com.am.donor.Fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.am.donor.R;
import com.am.donor.activity.HomeScreenActivity;
import com.am.donor.progress.ProgressHUD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HelpFragment extends Fragment {

    ExpandableListView expListView;
    ExpandableListAdapter listAdapter;
    /**
     * The position of a heading in this list sets its order. The heading string itself is also the
     * key into listDataChild.
     */
    List<String> listDataHeader;
    /**
     * Keys are the exact heading strings, including their trailing spaces. A lookup has to use the
     * same string taken from listDataHeader, not a retyped one.
     */
    HashMap<String, List<String>> listDataChild;

    WebView browser;
    /**
     * Shared by onCreateView, the client's page callbacks and onDestroyView. Whichever code shows
     * a dialog stores it here, so later dismissals close the right one.
     */
    ProgressHUD mProgressHUD;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_help, container, false);
        HomeScreenActivity.changeTitle(getResources().getString(R.string.do_and_dont_string));
        // The WebView is the only view this screen fills. The fields for an expandable list stay
        // empty unless prepareListData is called.
        browser = (WebView)rootView.findViewById(R.id.webview);
        browser.loadUrl("http://donor-help.example/dos-and-donts/");
        browser.setWebViewClient(new MyWebViewClient());
        // A dialog is shown here unconditionally. Page callbacks arrive later on the UI thread,
        // and onPageStarted opens a new dialog only when none is showing, so the first load does
        // not stack a second one.
        mProgressHUD = ProgressHUD.show(getActivity(), "Please wait...", true, false, null);
        return rootView;
    }

    /**
     * Builds five headings and five answer lists and pairs them by index in the put calls at the
     * end. Adding a heading without a matching list and put leaves that key absent, and
     * HashMap.get then returns null for it.
     */
    private void prepareListData() {
        // Both collections are recreated on every call, so calling this again rebuilds them rather
        // than appending duplicate headings.
        listDataHeader = new ArrayList<String>();
        listDataChild = new HashMap<String, List<String>>();
        listDataHeader.add("When can you donate blood?");
        listDataHeader.add("Who can donate blood? ");
        listDataHeader.add("Who should not donate? ");
        listDataHeader.add("When shouldnt women donate blood? ");
        listDataHeader.add("Before donating blood ");

        // Adding child data
        List<String> first_item = new ArrayList<String>();
        // The answer list for heading 0 holds a single line, while the other headings get several
        // lines each.
        first_item.add("Men can donate blood once in three months; Women can donate once in four months.");

        // Answers for heading index 1. The pairing comes only from the index used in the put
        // calls, not from the variable name.
        List<String> second_item = new ArrayList<String>();
        second_item.add("\ufffd	If you are aged between 18 and 60, you can donate blood, irrespective of your gender. ");
        second_item.add("\ufffd	Your body should not weigh less than 45 kg. ");
        second_item.add("\ufffd	Your haemoglobin level should be normal - that is, 12.5 gm/cent. ");
        second_item.add("\ufffd	Blood pressure  must be under check. ");
        second_item.add("\ufffd	If you are not aware of your blood pressure, dont worry. At the camps they quickly check whether the blood pressure is at the aceptable level. ");
        second_item.add("\ufffd	If you even have the slightest doubt that you are infected by Hepatitis, HIV, AIDS or any other venereal disease, you should not donate blood. ");
        second_item.add("\ufffd	If you have suffered from diarrhea, jaundice, malaria, dengue, donate blood after a gap of six months, only when you completely recover. ");
        second_item.add("\ufffd	If you have swollen glands, persistent coughs, transfused blood or have had a any major surgery or dental extraction, you need to take doctors advice before donating blood. ");
        second_item.add("\ufffd	If you have tattoos imprinted recently, or have used drugs like cocaine and ganja (drugs that are prohibited by Indian Law) doctors recommend you to take a gap of six months. This is because, if the needles / syringes used are not clean enough, you have the chances of contracting HIV which would be detected only after a few months. ");
        second_item.add("\ufffd	If you have been vaccinated for Cholera, Typhoid, Diptheria, Tetanus or plague or taken a Gamma Globulin shot within last 15 days, you should not donate blood. ");
        second_item.add("\ufffd	An interval of a year is recommended in case you have undergone a major or minor surgery, or you or your close relatives have suffered from typhoid, jaundice, chickangunya fever, rabies vaccine or hepatitis. ");
        second_item.add("\ufffd	If it has been five years since your recovery from cancer and have completed your treatment, then you can donate blood provided you show you are medically fit.");


        // Answers for heading index 2.
        List<String> third_item = new ArrayList<String>();
        third_item.add("\ufffd	People suffering from serious ailments should completely refrain themselves from donating blood. These include heart, lung, liver, kidney (Chronic Nephritis), allergic and sexuallly transmitted disease, any type of cancer, tuberculosis, epilepsy, asthma, schizophrenia or endocrine disorder, abnormal bleeding, fainting spells and leprosy or diabetic patients under the control of insulin should not donate blood. ");
        third_item.add("\ufffd	People who have history of various types of cancers such as leukaemia , myeloma, lymphoma cannot donate blood. ");
        third_item.add("\ufffd	People who frequent sex workers or those having multiple sex partners should maintain a gap of six months without having sex, again because of chances of contracting venereal diseases. ");
        third_item.add("\ufffd	Persons with single sex partners (married men/women who dont resort to unsafe sex practices can donate blood.");


        // Answers for heading index 3. Its last line is general advice rather than an answer about
        // women donating, but it is stored under this heading all the same.
        List<String> four_item = new ArrayList<String>();
        four_item.add("\ufffd	When they have low level of haemoglobin ");
        four_item.add("\ufffd	When they are underweight ");
        four_item.add("\ufffd	When they are pregnant ");
        four_item.add("\ufffd	When they are breastfeeding the baby and baby isnt weaned out ");
        four_item.add("\ufffd	A minimum wait of 10 days is advised after menstrual period, before donating blood, as body loses high amount of blood and weight during those days. ");
        four_item.add("\ufffd	Once you know that you are eligible to donate blood, here are a few precautions to be taken before and after donating blood.");

        // Answers for heading index 4, the longest list, with seventeen lines.
        List<String> fifth_item = new ArrayList<String>();
        fifth_item.add("\ufffd	If you are willing to donate blood, but do not have good body weight, include more carbohydrate and dairy products in your food, to ensure your body weight increases. ");
        fifth_item.add("\ufffd	If your hemoglobin level isnt good enough, eat wet or dry dates, green leafy vegetables, beetroot, jaggery, ragi, soya bean, sprouted grams, apple, apricots and other food items that are rich in iron. Non-vegetarians can eat red meat, sea food etc. ");
        fifth_item.add("\ufffd	At the time of donation, you should be medically fit for blood donation. ");
        fifth_item.add("\ufffd	You should not be affected even by cough or cold. ");
        fifth_item.add("\ufffd	Eat your food four hours before you donate blood. ");
        fifth_item.add("\ufffd	Eat healthy food which is rich in iron. Avoid fatty food including pizza, burger, packed wafers, fried items etc. ");
        fifth_item.add("\ufffd	Have a complete eight hours uninterrupted sleep. ");
        fifth_item.add("\ufffd	Wear loose clothes that will allow easy movement of body.");
        fifth_item.add("\ufffd	Prefer short sleeves so that is doctors dont have to struggle to attach syringe. ");
        fifth_item.add("\ufffd	Drink lot of water to avoid dehydration. ");
        fifth_item.add("\ufffd	A week prior to blood donation day, have food rich in iron. This will keep up haemoglobin count in your body. ");
        fifth_item.add("\ufffd	Avoid consumption of cigarette or alcohol at least 72 hours before donating blood. ");
        fifth_item.add("\ufffd	Before donating blood, answer all the questions that doctors ask or the questionnaire has, truthfully. ");
        fifth_item.add("\ufffd	Just because you want to donate blood, dont put recipient's life at risk by giving false information on the health front. ");
        fifth_item.add("\ufffd	Give your contact numbers when asked. It will help in case of emergencies, like when somebody else needs blood sometime later, or doctors find out anything alarming about your blood and need to inform you. ");
        fifth_item.add("\ufffd	An option is given to you during the getting to know you session, whether to contact you if your blood test results show any kind of abnormality later. ");
        fifth_item.add("\ufffd	It is recommended to accept the request, for your own good.");


        // Pairing by index means listDataHeader must already hold five entries. A shorter list
        // makes get(4) throw an IndexOutOfBoundsException.
        listDataChild.put(listDataHeader.get(0), first_item); // Header, Child data
        listDataChild.put(listDataHeader.get(1), second_item);
        listDataChild.put(listDataHeader.get(2), third_item);
        listDataChild.put(listDataHeader.get(3), four_item);
        listDataChild.put(listDataHeader.get(4), fifth_item);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A page still loading when the view is destroyed may never deliver onPageFinished.
        // Dismissing here keeps the dialog from staying on screen over whatever comes next.
        if (mProgressHUD != null && mProgressHUD.isShowing()) {
            mProgressHUD.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment never receives onCreateOptionsMenu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (menu != null) {
            // This page hides both actions. Both ids must exist in the host menu, since findItem
            // returns null for an unknown id and setVisible would then throw.
            menu.findItem(R.id.action_filter).setVisible(false);
            menu.findItem(R.id.action_notification).setVisible(false);
        }
    }

    // Keeps navigation inside the WebView and shows a progress dialog while pages load
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true tells the WebView the link has been handled. Because loadUrl is
            // called here, the new page still opens in this view and triggers onPageStarted, which
            // brings the dialog back.
            view.loadUrl(url);

            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // onPageFinished can arrive when no dialog is showing, for example a second finish
            // after an earlier one already dismissed it. These checks make that case do nothing.
            if (mProgressHUD != null && mProgressHUD.isShowing()) {
                mProgressHUD.dismiss();
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // A new dialog is opened only when none is showing. This keeps the dialog from
            // onCreateView, and those from quick successive navigations, from stacking on top of
            // each other.
            if (mProgressHUD == null || !mProgressHUD.isShowing()) {
                mProgressHUD = ProgressHUD.show(getActivity(), "Please wait...", true, false, null);
            }
        }
    };
}
