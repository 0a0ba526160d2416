/*
 * Manages the YouTube account used by the app: it picks a Google account, authorizes it, builds a
 * YouTube client and looks up the account's own channel. A GoogleAccountCredential holds the
 * selected account name. That name is restored from saved instance state or preferences at
 * construction and written back by searchChannel and saveState. The host fragment must forward its
 * onActivityResult calls here, because the chooser, Play Services and authorization screens all
 * report back through that method, which rebuilds the client and starts the channel search.
 * Background tasks share one blocking progress dialog, and the authInProgress flag stops a second
 * authorization screen from launching while one is pending.
 */
package com.zalravo.blackbox.video.youtube;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.api.client.auth.oauth2.BearerToken;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.auth.oauth2.TokenResponse;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Channel;
import com.google.api.services.youtube.model.ChannelListResponse;
import com.zalravo.blackbox.util.AppUtils;
import com.zalravo.blackbox.util.Logger;
import com.zalravo.blackbox.util.RecordingUtils;
import com.zalravo.blackbox.util.ValueUtils;
import com.zalravo.blackbox.photo.BaseAsyncTask;
import com.zalravo.blackbox.net.Result;
import com.zalravo.blackbox.preference.PreferenceStore;
import com.zalravo.blackbox.support.CountingActivity;
import com.zalravo.blackbox.video.YoutubeUtils;

import shared.youtube.api.core.YouTubeClient;
import shared.youtube.api.core.YouTubeScopes;
import shared.youtube.api.core.util.ErrorLogger;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class YouTubeAccountManager {

    /**
     * Play Services error dialogs are created with request code 0, so their results come back
     * under this code.
     */
    private static final int REQUEST_GOOGLE_PLAY_SERVICES = 0;
    private static final int REQUEST_ACCOUNT_PICKER = 2;
    private static final int REQUEST_AUTHORIZATION = 3;
    /**
     * Handled in onActivityResult by fetching an OAuth token for the returned account, not by the
     * account chooser.
     */
    private static final int REQUEST_ADD_GOOGLE_ACCOUNT = 1003;

    /**
     * Action of the local broadcast that asks this manager to launch an authorization screen; the
     * receiver's filter matches only this action.
     */
    private static final String INTENT_REQUEST_AUTH = "com.zalravo.blackbox.youtube.RequestAuth";
    /**
     * Extra key under which that broadcast carries the Intent to launch.
     */
    private static final String INTENT_REQUEST_AUTH_PARAM = "com.zalravo.blackbox.youtube.RequestAuth.param";

    private final Logger LOG = new Logger(YouTubeAccountManager.class);

    /**
     * Receives locally broadcast authorization requests.
     */
    private AuthRequestReceiver authRequestReceiver;

    /**
     * Account-based credential behind the client built in the constructor and onActivityResult;
     * its selected account name changes whenever the user picks or authorizes an account.
     */
    private GoogleAccountCredential credential;

    /**
     * Current client returned by getYouTube; replaced whenever an account is chosen or authorized,
     * or when requestAuthToken succeeds.
     */
    private YouTube youTubeService;

    private ProgressDialog progressDialog;

    private ChannelSearchListener channelSearchListener;

    private Fragment fragment;

    private BaseAsyncTask searchTask;

    private BaseAsyncTask authTask;

    /**
     * Set when an authorization screen is launched and cleared only when its REQUEST_AUTHORIZATION
     * result arrives; while it is set, further launch requests are dropped.
     */
    private boolean authInProgress;

    /**
     * Last account used; saveState writes it under the key "accountName" and the constructor reads
     * it back under the same key.
     */
    private String accountName;

    public interface ChannelSearchListener {
        void onChannelFound(VideoEntry videoEntry);
    }


    /**
     * Requires the fragment to be attached to a CountingActivity, since the progress dialog is
     * created from that activity right away.
     */
    public YouTubeAccountManager(Fragment fragment, Bundle savedInstanceState, ChannelSearchListener listener) {

        this.fragment = fragment;
        this.channelSearchListener = listener;

        initProgressDialog();

        // Initialize credentials and service object.
        credential = GoogleAccountCredential.usingOAuth2(fragment.getActivity(), Arrays.asList(YouTubeScopes.SCOPES));
        credential.setBackOff(new ExponentialBackOff());

        // A saved instance state takes precedence over the stored preference; either may yield
        // null, which leaves no account selected on the credential.
        if (savedInstanceState != null) {
            accountName = savedInstanceState.getString("accountName");
        } else {
            loadSavedAccountName();
        }
        credential.setSelectedAccountName(accountName);

        // Built around this credential. requestAuthToken replaces it with a service for the added
        // account, and an account chosen later rebuilds it around the credential again.
        youTubeService = YouTubeClient.build(credential);
    }


    /**
     * The chooser result returns as REQUEST_ACCOUNT_PICKER and is handled in onActivityResult.
     */
    private void startAccountChooser() {
        fragment.startActivityForResult(credential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
    }

    /**
     * Wraps a bare access token in a credential that sends it as a bearer header; only the access
     * token is set, with no refresh token or expiry.
     */
    private Credential createCredential(String accessToken) {
        TokenResponse tokenResponse = new TokenResponse();
        tokenResponse.setAccessToken(accessToken);

        Credential credential = new Credential(BearerToken.authorizationHeaderAccessMethod())
                .setFromTokenResponse(tokenResponse);

        return credential;
    }

    private void initProgressDialog() {
        progressDialog = new ProgressDialog(getBaseActivity());
        // The no-title feature has to be requested before the dialog is shown, which is why it is
        // set here at construction.
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the user cannot close it while a task runs. Only the tasks'
        // onPostExecute, or cancelTasks, dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...");
    }

    private CountingActivity getBaseActivity() {
        // Throws ClassCastException if the host activity is not a CountingActivity.
        return (CountingActivity) fragment.getActivity();
    }


    private void loadSavedAccountName() {
        this.accountName = PreferenceStore.getAccountName(fragment.getActivity());
    }

    public void showPlayServicesErrorDialog(final int connectionStatusCode) {
        // Posted to the UI thread because searchChannel's background task calls this from a worker
        // thread.
        fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(connectionStatusCode,
                        fragment.getActivity(), 0);
                dialog.show();
            }
        });
    }


    /**
     * Launches an authorization screen for REQUEST_AUTHORIZATION unless one is already pending. If
     * a background search and a broadcast both ask, only one screen opens.
     */
    public void startAuthActivity(Intent intent) {
        if (fragment != null && !isAuthInProgress()) {
            fragment.startActivityForResult(intent, REQUEST_AUTHORIZATION);
            setAuthInProgress(true);
        }
    }

    /**
     * Looks up the signed-in user's channel on a background task and passes the resulting entry to
     * the listener; a null account name does nothing. onPreExecute runs first: it stores the name
     * in the field and preferences, clears the saved channel id and shows the dialog.
     */
    public void searchChannel(final String accountName) {
        if (accountName == null) {
            return;
        }

        progressDialog.setMessage("Searching channel...");
        searchTask = new BaseAsyncTask() {
            @Override
            protected Result<Object> doInBackground(Object... params) {
                VideoEntry entry = new VideoEntry();

                // The first task parameter, or null, becomes the entry title.
                String videoTitle = ValueUtils.valueOrDefault(params[0], null);
                entry.setTitle(videoTitle);

                // The catches run from most to least specific:
                // GooglePlayServicesAvailabilityIOException extends
                // UserRecoverableAuthIOException, which extends IOException, so each must precede
                // its parent. Every failure returns an error Result, and onPostExecute then skips
                // the listener.
                try {
                    boolean isLinked = RecordingUtils.isYouTubeLinked(youTubeService);
                    LOG.error("isLinked--> " + isLinked);

                    // setPart below replaces the "contentDetails" part, so only channel ids are
                    // requested.
                    YouTube.Channels.List channelRequest = youTubeService.channels().list("contentDetails");
                    channelRequest.setMine(true);
                    channelRequest.setPart("id");
                    ChannelListResponse response = channelRequest.execute();
                    String channelId = null;
                    YoutubeUtils.logIfNotEmpty(LOG, response.toPrettyString());

                    List<Channel> channels = response.getItems();
                    LOG.error("isLinked--> " + isLinked);

                    // The first non-null channel with an id wins. When the account is not linked,
                    // no id is taken, and the entry carries a null video id and forced set to
                    // false.
                    if (isLinked && channels != null) {
                        for (Channel channel : channels) {
                            if (channel == null) {
                                continue;
                            }

                            if (channel.getId() != null) {
                                channelId = channel.getId();
                                break;
                            }
                        }
                    }

                    String channelTitle = null;
                    entry.setSubtitle(channelTitle);
                    entry.setForced(isLinked);
                    entry.setVideoId(channelId);
                } catch (GooglePlayServicesAvailabilityIOException availabilityException) {
                    // GooglePlayServices needs to be updated.
                    availabilityException.printStackTrace();
                    showPlayServicesErrorDialog(availabilityException.getConnectionStatusCode());
                    return new Result<Object>(availabilityException);
                } catch (UserRecoverableAuthIOException userException) {
                    // Ask the user to grant access.
                    userException.printStackTrace();
                    // The pending flag set by startAuthActivity stays on until the authorization
                    // result is handled in onActivityResult.
                    startAuthActivity(userException.getIntent());
                    return new Result<Object>(userException);
                } catch (IOException ioException) {
                    // Otherwise something went wrong.
                    ioException.printStackTrace();
                    ErrorLogger.log(fragment.getActivity(), "AutoboyBlackbox", ioException);
                    return new Result<Object>(ioException);
                } catch (Exception exception) {
                    exception.printStackTrace();
                    ErrorLogger.log(fragment.getActivity(), "AutoboyBlackbox", exception);
                    return new Result<Object>(exception);
                }

                return new Result<Object>(entry);
            }

            @Override
            protected void onPostExecute(Result<Object> result) {
                super.onPostExecute(result);

                // Results that arrive after the fragment is gone are dropped without touching the
                // dialog or the listener.
                if (AppUtils.isFragmentAlive(fragment)) {
                    progressDialog.dismiss();
                    if (result != null && !result.hasError()) {
                        Object resultObject = result.getValue();

                        if (resultObject != null) {
                            VideoEntry entry = (VideoEntry) result.getValue();
                            if (entry != null) {

                                channelSearchListener.onChannelFound(entry);
                            }


                        }
                    }

                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Runs on the UI thread before the background work, so the account name is
                // persisted even if the search later fails.
                YouTubeAccountManager.this.accountName = accountName;
                PreferenceStore.setAccountName(fragment.getActivity(), accountName);
                // The stored channel id is cleared for the new account; this method stores no new
                // one.
                PreferenceStore.setYoutubeChannelId(fragment.getActivity(), null);
                progressDialog.show();
            }
        };
        searchTask.startTaskWithString(accountName);
    }


    /**
     * Returns false only for a user-recoverable error, after showing its dialog; success and
     * errors that cannot be recovered both return true.
     */
    public boolean checkPlayServices() {
        final int connectionStatusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(fragment.getActivity());

        if (GooglePlayServicesUtil.isUserRecoverableError(connectionStatusCode)) {
            showPlayServicesErrorDialog(connectionStatusCode);
            return false;
        }

        return true;
    }


    /**
     * Fetches an access token for the given account off the UI thread and builds a client on a
     * bearer credential from it. If the fragment is still alive, that client becomes the current
     * one. Failures are caught and leave the current client unchanged.
     */
    public void requestAuthToken(final Context context, final Account account) {
        authTask = new BaseAsyncTask() {
            @Override
            protected Result<Object> doInBackground(Object... params) {
                try {
                    // The token is requested for the single scope written here, not for the scopes
                    // given to the account credential.
                    String accessToken = GoogleAuthUtil.getToken(context, account, "oauth2:https://www.googleapis.com/auth/youtube");
                    Credential credential = createCredential(accessToken);
                    YouTube youtubeService = YouTubeClient.build(credential);
                    return new Result<Object>(youtubeService);
                } catch (Exception e) {
                    return new Result<Object>(e);
                }
            }

            @Override
            protected void onPostExecute(Result<Object> result) {
                super.onPostExecute(result);

                if (AppUtils.isFragmentAlive(fragment)) {
                    progressDialog.dismiss();
                    if (result != null && !result.hasError()) {
                        Object resultObject = result.getValue();
                        if (resultObject != null) {
                            youTubeService = (YouTube) result.getValue();
                        }
                    }

                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Clears the shared dialog's message so searchChannel's "Searching channel..."
                // text is not shown while the token is fetched.
                progressDialog.setMessage("");
                progressDialog.show();
            }
        };
        authTask.startTask();
    }

    public YouTube getYouTube() {
        return youTubeService;
    }

    public void chooseAccount() {
        startAccountChooser();
    }


    public boolean isAuthInProgress() {
        return authInProgress;
    }

    /**
     * Request codes not listed here are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_GOOGLE_PLAY_SERVICES:
                // Once Play Services is fixed the account chooser opens; otherwise availability is
                // checked again, which may show the error dialog once more.
                if (resultCode == Activity.RESULT_OK) {
                    chooseAccount();
                } else {
                    checkPlayServices();
                }
                break;
            case REQUEST_ACCOUNT_PICKER:
                // A cancelled chooser, or one that returns no account name, changes nothing.
                if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
                    String accountName = data.getExtras().getString(AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null) {
                        credential.setSelectedAccountName(accountName);
                        // The client is rebuilt so that it uses the newly selected account before
                        // the search runs.
                        youTubeService = YouTubeClient.build(credential);

                        searchChannel(accountName);
                    }
                }
                break;
            case REQUEST_AUTHORIZATION:
                // A refused authorization sends the user back to the account chooser to pick
                // another account.
                if (resultCode != Activity.RESULT_OK) {
                    startAccountChooser();
                } else {
                    String accountName = data.getExtras().getString(AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null) {
                        credential.setSelectedAccountName(accountName);
                        youTubeService = YouTubeClient.build(credential);
                        searchChannel(accountName);
                    }
                }

                // Cleared on both branches so a later authorization request can launch a screen
                // again.
                setAuthInProgress(false);
                break;
            case REQUEST_ADD_GOOGLE_ACCOUNT:
                if (resultCode == Activity.RESULT_OK) {
                    // The returned name and type form the Account passed to requestAuthToken.
                    String email = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    String accountType = data.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE);
                    Account account = new Account(email, accountType);

                    LOG.debug("google account email : %s", email);

                    requestAuthToken(fragment.getActivity(), account);
                }
                break;

        }
    }


    /**
     * Cancels whichever tasks have been started. Never-started tasks are null and are skipped.
     * A cancelled task does not reach onPostExecute, so the progress dialog is dismissed here.
     */
    public void cancelTasks() {
        if (authTask != null) {
            authTask.cancelTask();
        }

        if (searchTask != null) {
            searchTask.cancelTask();
        }

        progressDialog.dismiss();
    }

    /**
     * Unregisters only when registerAuthReceiver has created a receiver; calls should be paired
     * with registerAuthReceiver.
     */
    public void unregisterAuthReceiver() {
        if (authRequestReceiver != null) {
            LocalBroadcastManager.getInstance(fragment.getActivity()).unregisterReceiver(authRequestReceiver);
        }

        fragment.getActivity().isFinishing();
    }

    public void registerAuthReceiver() {
        // One receiver instance is reused, so unregisterAuthReceiver removes the same object that
        // was registered.
        if (authRequestReceiver == null) {
            authRequestReceiver = new AuthRequestReceiver();
        }

        IntentFilter filter = new IntentFilter(INTENT_REQUEST_AUTH);
        LocalBroadcastManager.getInstance(fragment.getActivity()).registerReceiver(authRequestReceiver, filter);
    }

    /**
     * Writes the account name under the key the constructor reads back.
     */
    public Bundle saveState(Bundle outState) {
        outState.putString("accountName", accountName);
        return outState;
    }

    public void setAuthInProgress(boolean authInProgress) {
        this.authInProgress = authInProgress;
    }


    /**
     * Turns a local INTENT_REQUEST_AUTH broadcast into a startAuthActivity call, so the same
     * in-progress guard applies.
     */
    private class AuthRequestReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any exception thrown while handling the broadcast is caught, and the broadcast is
            // then ignored.
            try {
                if (intent.getAction().equals(INTENT_REQUEST_AUTH)) {
                    LOG.debug("Request auth received - executing the intent");
                    Intent executeIntent = intent.getParcelableExtra(INTENT_REQUEST_AUTH_PARAM);
                    // The Intent carried under INTENT_REQUEST_AUTH_PARAM is launched as is.
                    startAuthActivity(executeIntent);
                }
            } catch (Exception e) {
            }
        }
    }
}
