/*
 * Asks once for ad consent and passes the stored answer to the application. init reads an int from
 * the "PrefFile" preferences under package name plus consent_pref_key. With no answer stored, it
 * calls checkEEA, which requests consent info for the publisher id and shows a non-cancelable
 * dialog only when the library reports an EEA or unknown location. Each dialog button stores its
 * answer, forwards it through initConsent, and swaps the buttons and text for a result message and
 * a close button. With an answer stored, init goes straight to initConsent, which sets
 * MyApplication's npa flag to true only for a decline.
 */
package com.dalrelio.coloringdogs.util;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.DebugGeography;
import com.dalrelio.coloringdogs.MyApplication;
import com.dalrelio.coloringdogs.R;

public class ConsentAd {

    private static final String PREF_FILE_NAME = "PrefFile";
    /**
     * Values stored under the preference key. 0 is also the default returned when nothing has been
     * saved.
     */
    private static final int CONSENT_NOT_PROVIDED = 0;
    private static final int CONSENT_ACCEPTED = 1;
    private static final int CONSENT_DECLINED = 2;
    /**
     * Assigned in init. getPrefKey, checkEEA, showDialog and initConsent all read it, so init must
     * run first.
     */
    private Context fContext;
    private ConsentInformation consentInformation;
    private SharedPreferences sharedPref;
    private int consentProvided;

    public ConsentAd() {
    }

    private String getPrefKey() {
        // The package name and the consent_pref_key string are concatenated with no separator.
        return fContext.getPackageName()+fContext.getString(R.string.consent_pref_key);
    }

    public void checkEEA() {
        consentInformation = ConsentInformation.getInstance(fContext);
        consentInformation.setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_EEA);
        String[] publisherIds = {fContext.getString(R.string.ad_pub_id)};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // Outside the EEA nothing is stored, so the preference stays 0 and the next init
                // repeats this request.
                if (!consentInformation.isRequestLocationInEeaOrUnknown()) {
                    Log.d("npa", "is NOT EEA");
                } else {
                    Log.d("npa", "is EEA");
                    showDialog();
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.
            }
        });
    }

    public void showDialog() {
        final Dialog dialog = new Dialog(fContext);
        // The dialog can close only through closeWindow, which becomes visible only after agree or
        // decline is tapped.
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_consent_ad);
        // Stretches the dialog to full width, with height fitting its content.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        TextView textView = dialog.findViewById(R.id.textView);
        TextView textView2 = dialog.findViewById(R.id.textView2);
        TextView textViewAccepted = dialog.findViewById(R.id.textViewAccepted);
        TextView textViewDeclined = dialog.findViewById(R.id.textViewDeclined);
        final Button agreeButton = dialog.findViewById(R.id.agreeButton);
        final Button noAgreeButton = dialog.findViewById(R.id.noAgreeButton);
        final Button closeWindow = dialog.findViewById(R.id.closeWindow);
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putInt(getPrefKey(),CONSENT_ACCEPTED);
                // apply() updates the in-memory preferences at once and writes to disk later, so a
                // later init in this process already reads the answer.
                editor.apply();
                initConsent(CONSENT_ACCEPTED);
                agreeButton.setVisibility(View.INVISIBLE);
                noAgreeButton.setVisibility(View.INVISIBLE);
                closeWindow.setVisibility(View.VISIBLE);
                textView.setVisibility(View.GONE);
                textView2.setVisibility(View.GONE);
                textViewAccepted.setVisibility(View.VISIBLE);
            }
        });
        noAgreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putInt(getPrefKey(),CONSENT_DECLINED);
                editor.apply();
                initConsent(CONSENT_DECLINED);
                agreeButton.setVisibility(View.INVISIBLE);
                noAgreeButton.setVisibility(View.INVISIBLE);
                closeWindow.setVisibility(View.VISIBLE);
                textView.setVisibility(View.GONE);
                textView2.setVisibility(View.GONE);
                textViewDeclined.setVisibility(View.VISIBLE);
            }
        });
        closeWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });
        dialog.show();
        // LinkMovementMethod makes links inside these texts respond to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textViewAccepted.setMovementMethod(LinkMovementMethod.getInstance());
        textViewDeclined.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void init(Context context) {
        fContext = context;
        sharedPref =
                fContext.getSharedPreferences(PREF_FILE_NAME,
                        Context.MODE_PRIVATE);
        // Any stored value other than 0 counts as an answer and goes to initConsent.
        consentProvided = sharedPref.getInt(getPrefKey(), CONSENT_NOT_PROVIDED);
        if (consentProvided == CONSENT_NOT_PROVIDED) {
            // firstly go here
            checkEEA();
        } else {
            // next time go here
            initConsent(consentProvided);
        }
    }

    public void initConsent(int consent){
        // Only CONSENT_DECLINED gives true. CONSENT_ACCEPTED or any other value gives false. The
        // application context must be a MyApplication, or the cast throws ClassCastException.
        boolean npa = (consent == CONSENT_DECLINED);
        ((MyApplication) fContext.getApplicationContext()).setNPA(npa);
    }
}
