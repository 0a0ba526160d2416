/*
 * Shows the About screen. onCreateView inflates fragment_about, keeps its views in fields and
 * gives the email and store buttons one shared click listener. onActivityCreated runs later and
 * fills in the HTML license text, the version name and a label that depends on the unlock key,
 * then wires the action button. The listener picks its action by comparing the clicked view with
 * those fields. The email action goes through startIntentSafely, so a missing handler app shows a
 * dialog instead of throwing.
 */
package com.zalravo.blackbox.preference;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zalravo.blackbox.R;
import com.zalravo.blackbox.support.PlainFragment;
import com.zalravo.blackbox.util.AppUtils;
import com.zalravo.blackbox.util.AppVersionInfo;
import com.zalravo.blackbox.util.IntentHelper;
import com.zalravo.blackbox.util.Logger;
import com.zalravo.blackbox.util.RecordingUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AboutFragment extends PlainFragment {

    private final Logger logger = new Logger(AboutFragment.class);

    /**
     * Assigned in onCreateView and read in onActivityCreated and the click listener, so they refer
     * to the current view only after onCreateView has run.
     */
    private TextView licenseText;
    private TextView noticeText;
    private Button emailButton;
    private Button actionButton;
    private Button storeButton;

    /**
     * Gets the version name through AppVersionInfo and shows it in the appVersion view; getView()
     * must already be non-null, which holds when this runs from onActivityCreated.
     */
    private void showVersion() {
        AppVersionInfo versionInfo = new AppVersionInfo(getActivity());
        versionInfo.getVersionCode();
        String versionName = versionInfo.getVersionName();

        TextView versionView = (TextView) getView().findViewById(R.id.appVersion);
        versionView.setText(versionName);
    }

    /**
     * Reads with the platform default charset and joins the lines without their terminators, so
     * lines "a" and "b" give "ab"; the reader and then the stream are closed once the end is
     * reached.
     */
    public String readStream(InputStream is) throws IOException {
        StringBuffer sb = new StringBuffer();
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        for (String line = br.readLine(); line != null; line = br.readLine()) {
            sb.append(line);
        }
        br.close();
        is.close();
        return sb.toString();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The raw license file is rendered as HTML; any failure while reading or rendering is only
        // logged and leaves the license view empty.
        InputStream raw = getResources().openRawResource(R.raw.opensource_license);
        try {
            String cache = readStream(raw);
            licenseText.setText(Html.fromHtml(cache));
            licenseText.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception e) {
            logger.debugException("InputStreamToString broke.",  e);
        }

        showVersion();

        // With an unlock key the action button gets the unlocked label and the notice is hidden;
        // without one it gets the unlock prompt and the notice shows the unlock info.
        boolean hasUnlockKey = RecordingUtils.getGlobalApplication(getActivity()).hasUnlockKey();
        if(hasUnlockKey) {
            actionButton.setText(AppUtils.getLocalizedString(getActivity(), R.string.unlockAction_altText));
            noticeText.setVisibility(View.GONE);
        } else {
            actionButton.setText(AppUtils.getLocalizedString(getActivity(), R.string.unlockAppNotice_altText));
            noticeText.setText(AppUtils.getLocalizedString(getActivity(), R.string.unlockInfo));
        }
        actionButton.setOnClickListener(clickListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        licenseText = (TextView) view.findViewById(R.id.licenseText);
        licenseText.setAutoLinkMask(Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);

        noticeText = view.findViewById(R.id.noticeView);
        emailButton = view.findViewById(R.id.emailButton);
        actionButton = view.findViewById(R.id.actionButton);

        storeButton = view.findViewById(R.id.storeButton);
        storeButton.setOnClickListener(clickListener);

        emailButton.setOnClickListener(clickListener);

        return view;
    }

    /**
     * A null intent does nothing. If no installed activity can handle the intent, startActivity
     * throws ActivityNotFoundException, and a dialog with the alertAppNotExist message appears;
     * its OK button only dismisses it.
     */
    void startIntentSafely(Intent i) {
        if (i != null) {
            // Marks the started activity to be cleared from this task when the task is reset.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            try {
                startActivity(i);
            } catch (ActivityNotFoundException e) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                dialogBuilder.setTitle(R.string.attention);
                dialogBuilder.setMessage(AppUtils.getLocalizedString(getActivity(), R.string.alertAppNotExist));
                dialogBuilder.setPositiveButton(AppUtils.getLocalizedString(getActivity(), R.string.okay), null);
                dialogBuilder.show();
            }
        }
    }

    /**
     * Created with the fragment, before onCreateView attaches it; a clicked view that matches none
     * of the three button fields is ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == emailButton) {
                Intent i = new Intent(Intent.ACTION_SEND);
                // EXTRA_EMAIL takes an array of recipients; here it holds the single localized
                // contact address.
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{AppUtils.getLocalizedString(getActivity(), R.string.contactUs_value)});
                i.setType("text/plain");

                startIntentSafely(i);
            } else if (v == storeButton) {
                IntentHelper.rateApp(getActivity());

            } else if (v == actionButton) {
                IntentHelper.rateAutoBoy(getActivity());
            }
        }

    };

}
