/*
 * Shows the signed-in user's card from values in the Donor_pref preferences and loads the stored
 * QR image URL through Picasso into qrTarget, which keeps the bitmap in qrBitmap and shows it. The
 * mail button works only once that bitmap has arrived: it writes the bitmap to a JPEG in the cache
 * directory and hands that file, the stored email and the card name to QrCodeSentTask. onCreate
 * enables the options menu so onCreateOptionsMenu runs and can hide two actions on this screen.
 */
package com.am.donor.Fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.am.donor.R;
import com.am.donor.activity.HomeScreenActivity;
import com.am.donor.task.QrCodeSentTask;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The signed-in user's donor card: name, blood group and the QR code image the server keeps
 * (the "qr_code" URL stored by LoginTask/UserInfoTask/RegisterTask). "Mail" sends the card's QR
 * code to the user's email through QrCodeSentTask.
 */
public class DonorCardFragment extends Fragment {

    TextView card_name, card_blood_group;
    ImageView card_qr_code;
    Button card_mail_btn;
    SharedPreferences sharedpreferences;
    /**
     * Stays null until onBitmapLoaded runs, and a null value is what makes the mail button refuse
     * to send.
     */
    Bitmap qrBitmap;

    // Picasso keeps targets weakly: this field holds it while the image loads
    private final Target qrTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            qrBitmap = bitmap;
            // The bitmap is kept for mailing even when there is no view to show it in.
            if (card_qr_code != null) {
                card_qr_code.setImageBitmap(bitmap);
            }
        }

        // On a failed load qrBitmap stays null, so every mail tap shows the "not loaded yet"
        // toast.
        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment gets no onCreateOptionsMenu callback and the hidden
        // actions would stay visible.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.donor_card_fragment, container, false);
        HomeScreenActivity.changeTitle("Donor Card");
        sharedpreferences = getActivity().getSharedPreferences("Donor_pref", Context.MODE_PRIVATE);

        card_name = (TextView) rootView.findViewById(R.id.card_name);
        card_blood_group = (TextView) rootView.findViewById(R.id.card_blood_group);
        card_qr_code = (ImageView) rootView.findViewById(R.id.card_qr_code);
        card_mail_btn = (Button) rootView.findViewById(R.id.card_mail_btn);

        // Missing parts keep the joining space: first "Ann" with an empty last name gives "ANN "
        // after upper-casing.
        final String name = sharedpreferences.getString("first_name", "") + " " + sharedpreferences.getString("last_name", "");
        card_name.setText(name.toUpperCase());
        card_blood_group.setText(sharedpreferences.getString("blood_type", ""));

        String qrUrl = sharedpreferences.getString("qr_code", "");
        // With no stored URL nothing is loaded, the image view keeps its layout content and
        // mailing stays blocked.
        if (qrUrl.trim().length() > 0) {
            Picasso.with(getActivity()).load(qrUrl).into(qrTarget);
        }

        card_mail_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (qrBitmap == null) {
                    Toast.makeText(getActivity(), "QR code is not loaded yet", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Every tap writes the same cache file again, so only the most recent card image
                // is kept.
                File qrFile = new File(getActivity().getCacheDir(), "donor_card_qrcode.jpeg");
                try {
                    FileOutputStream fos = new FileOutputStream(qrFile);
                    // Quality 100 is the highest JPEG setting, so compression loses as little of
                    // the QR pattern as possible.
                    qrBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Getting some Error. Please Try again Later", Toast.LENGTH_SHORT).show();
                    // When the write fails, no task is started with a partial file.
                    return;
                }
                // The email is read at tap time, so an address changed since the view was built is
                // used; a missing one is sent as "".
                new QrCodeSentTask(getActivity(), qrFile, sharedpreferences.getString("email", ""), name).execute();
            }
        });

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (menu != null) {
            // Hides the filter and notification actions while this card is showing.
            menu.findItem(R.id.action_filter).setVisible(false);
            menu.findItem(R.id.action_notification).setVisible(false);
        }
    }
}
