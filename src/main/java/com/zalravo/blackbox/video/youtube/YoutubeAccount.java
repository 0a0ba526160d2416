/*
 * Manages the Google account a fragment uses for YouTube API calls. It builds one OAuth2
 * credential with exponential back-off and one YouTube client on top of it, and restores the
 * chosen account name from saved state or preferences. The host forwards its lifecycle and
 * activity results here: account-picker and authorization results lead to checkChannel, which
 * stores the account, looks up the user's channel in the background and passes an AuthInfo to the
 * listener. Authorization screens come either from a failed lookup or from a local broadcast, and
 * the isAuthorization flag lets only one be open until its result returns.
 */
package com.zalravo.blackbox.video.youtube;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Window;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Channel;
import com.google.api.services.youtube.model.ChannelListResponse;
import com.google.api.services.youtube.model.PlaylistItem;
import com.zalravo.blackbox.common.AndroidUtil;
import com.zalravo.blackbox.common.Common;
import com.zalravo.blackbox.common.UaTools;
import com.zalravo.blackbox.common.YWMLog;
import com.zalravo.blackbox.net.AsyncTaskResult;
import com.zalravo.blackbox.preference.AutoBoyPreference;
import com.zalravo.blackbox.support.BaseFragmentYoutubeActivity;
import com.zalravo.blackbox.task.TokAsyncTask;
import com.zalravo.blackbox.video.YoutubeHelper;
import com.jeon.api.youtube.YoutubeConstants;
import com.jeon.api.youtube.util.Utils;

import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class YoutubeAccount {

	/**
	 * Its activity supplies the context for dialogs, preferences and broadcasts, so the fragment
	 * must already be attached when the constructor runs.
	 */
	private Fragment fragment;

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult.
	 */
	public static final int REQUEST_GOOGLE_PLAY_SERVICES = 0;
	public static final int REQUEST_GMS_ERROR_DIALOG = 1;
	public static final int REQUEST_ACCOUNT_PICKER = 2;
	public static final int REQUEST_AUTHORIZATION = 3;

	public static final int REQUEST_DIRECT_TAG = 6;

	/**
	 * Bundle key written by onSaveInstanceState and read back by the constructor.
	 */
	public static final String ACCOUNT_KEY = "accountName";
	public static final String YOUTUBE_ID = "youtubeId";
	
	private final YWMLog logger = new YWMLog(YoutubeAccount.class);
	
	private AccountChangeListener accountChangeListener;
	
	/** Global instance of Youtube object to make all API requests. */
	private YouTube mYoutube;

	private GoogleAccountCredential credential;
	/**
	 * Null when neither saved state nor preferences hold an account; checkChannel overwrites it
	 * before each lookup.
	 */
	private String mChosenAccountName;
	private ProgressDialog progressDialog;

	/**
	 * Global instance of the HTTP transport.
	 */
	private static final HttpTransport HTTP_TRANSPORT = AndroidHttp.newCompatibleTransport();
	private static final JsonFactory JSON_FACTORY = new GsonFactory();

	public static interface AccountChangeListener {
		public void onAccountChanged(AuthInfo authInfo);
	}

	/**
	 * The YouTube client is built on this same credential object, so later setSelectedAccountName
	 * calls in onActivityResult change the account its requests use.
	 */
	public YoutubeAccount(Fragment _fragment, Bundle savedInstanceState, AccountChangeListener _accountChangeListener) {
		fragment = _fragment;
		accountChangeListener = _accountChangeListener;
		
		createProgressDialog();
		
		credential = GoogleAccountCredential.usingOAuth2(fragment.getActivity(), Arrays.asList(YoutubeConstants.SCOPES));
		credential.setBackOff(new ExponentialBackOff());
		
		// Saved state wins over preferences; if the key is absent from the bundle, the name is
		// null and no account is selected yet.
		if (savedInstanceState != null) {
			mChosenAccountName = savedInstanceState.getString(ACCOUNT_KEY);
		} else {
			loadAccount();
		}
		credential.setSelectedAccountName(mChosenAccountName);
		mYoutube = new YouTube.Builder(HTTP_TRANSPORT, JSON_FACTORY, credential)
				.setApplicationName("Autoboy Blackbox").build();
	}

	public Bundle onSaveInstanceState(Bundle outState) {
		outState.putString(ACCOUNT_KEY, mChosenAccountName);
		return outState;
	}

	/**
	 * The receiver is created once and registered on every resume; onPause unregisters it, so
	 * broadcasts are handled only while the fragment is resumed.
	 */
	public void onResume() {
		
		if (authReceiver == null) {
			authReceiver = new UploadBroadcastReceiver();
		}
		IntentFilter filter = new IntentFilter(REQUEST_AUTHORIZATION_INTENT);
		LocalBroadcastManager.getInstance(fragment.getActivity()).registerReceiver(authReceiver, filter);
		
	}
	
	private void loadAccount() {
		
		mChosenAccountName = AutoBoyPreference.getAccountName(fragment.getActivity());
		
	}

	public void onPause() {
		
		if (authReceiver != null) {
			LocalBroadcastManager.getInstance(fragment.getActivity()).unregisterReceiver(authReceiver);
		}
		
		fragment.getActivity().isFinishing();
		
	}

	/**
	 * Request codes not listed below are ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_GOOGLE_PLAY_SERVICES: {
				// RESULT_OK means the user resolved the Play services problem, so account
				// selection can start.
				if (resultCode == Activity.RESULT_OK) {
					haveGooglePlayServices();
				} else {
					checkGooglePlayServicesAvailable();
				}
				break;
			}
			case REQUEST_AUTHORIZATION: {
				// A refused or cancelled authorization reopens the account picker. An accepted one
				// that returns an account name re-checks that account's channel.
				if (resultCode != Activity.RESULT_OK) {
					chooseAccount();
				} else if (data != null && data.getExtras() != null) {
					String accountName = data.getExtras().getString(AccountManager.KEY_ACCOUNT_NAME);
					if (accountName != null) {
						credential.setSelectedAccountName(accountName);
						checkChannel(accountName);
					}
				}
				// Cleared on every outcome so that startAuthActivity can launch a later
				// authorization screen.
				setAuthorization(false);
				break;
			}
			case REQUEST_ACCOUNT_PICKER: {
				if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
					String accountName = data.getExtras().getString(AccountManager.KEY_ACCOUNT_NAME);
					if (accountName != null) {
						credential.setSelectedAccountName(accountName);
						checkChannel(accountName);
					}
				}
				break;
			}
		}
	}

	/**
	 * Display an error dialog showing that Google Play Services is missing or out of date.
	 * 
	 * @param connectionStatusCode
	 *            code describing the presence (or lack of) Google Play Services on this device.
	 */
	public void showGooglePlayServicesAvailabilityErrorDialog(final int connectionStatusCode) {
		// Posted to the UI thread because checkChannel's background work also calls this method.
		fragment.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				Dialog dialog = GooglePlayServicesUtil.getErrorDialog(connectionStatusCode, fragment.getActivity(),
						REQUEST_GOOGLE_PLAY_SERVICES);
				dialog.show();
			}
		});
	}

	/** Check that Google Play services APK is installed and up to date. */
	public boolean checkGooglePlayServicesAvailable() {
		final int connectionStatusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(fragment.getActivity());
		// Returns false only for user-recoverable errors; any other status, including an
		// unrecoverable one, returns true.
		if (GooglePlayServicesUtil.isUserRecoverableError(connectionStatusCode)) {
			showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode);
			return false;
		}
		return true;
	}

	public void haveGooglePlayServices() {
		// ask user to choose account
		chooseAccount();
	}

	private void chooseAccount() {
		// The chosen account arrives in onActivityResult under REQUEST_ACCOUNT_PICKER.
		fragment.startActivityForResult(credential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
	}

	public GoogleAccountCredential getCredential() {
		return credential;
	}

	/**
	 * Logs the count and then each item's title, video id and publish date; every item needs both
	 * a snippet and contentDetails.
	 */
	private void prettyPrint(int size, Iterator<PlaylistItem> playlistEntries) {
		logger.e("=============================================================");
		logger.e("\t\tTotal Videos Uploaded: " + size);
		logger.e("=============================================================\n");

		while (playlistEntries.hasNext()) {
			PlaylistItem playlistItem = playlistEntries.next();
			logger.e(" video name  = " + playlistItem.getSnippet().getTitle());
			logger.e(" video id    = " + playlistItem.getContentDetails().getVideoId());
			logger.e(" upload date = " + playlistItem.getSnippet().getPublishedAt());
			logger.e("\n-------------------------------------------------------------\n");
		}
	}
	
	private TokAsyncTask mCheckChannelTask;
	
	/**
	 * A null name returns without touching the dialog or the stored account.
	 */
	public void checkChannel(String _accountName) {
		
		if (_accountName == null) {
			return;
		}
		
		final String accountName = _accountName;
		
		progressDialog.setMessage("Searching channel...");
		mCheckChannelTask = new TokAsyncTask() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				
				// onPreExecute runs on the UI thread before the lookup. It saves the new account
				// and clears the stored channel id, so a failed lookup leaves no id from an
				// earlier account.
				mChosenAccountName = accountName;
				AutoBoyPreference.setAccountName(fragment.getActivity(), accountName);
				AutoBoyPreference.setYoutubeChannelId(fragment.getActivity(), null);
				
				progressDialog.show();
			}

			@Override
			protected AsyncTaskResult<Object> doInBackground(Object... params) {

				AuthInfo authInfo = new AuthInfo();
				
				// params[0] is the account name handed to execute at the end of checkChannel.
				authInfo.setAccountName(UaTools.getString(params[0], null));

				try {
					
					// The channel id is kept only when this check reports a linked channel.
					final boolean isLinked = Common.isExistYoutubeChannel(mYoutube);
					logger.e("isLinked--> " + isLinked);
					
					// Asks for the signed-in user's own channels, returning only their ids.
					YouTube.Channels.List channelRequest = mYoutube.channels().list("contentDetails");
					channelRequest.setMine(true);
					channelRequest.setPart("id");

					ChannelListResponse channelResult = channelRequest.execute();
					YoutubeHelper.toPrettyString(logger, channelResult.toPrettyString());
					
					List<Channel> list = channelResult.getItems();
					
					logger.e("isLinked--> " + isLinked);
					
					String channelId = null;
					
					if (isLinked && list != null) {
						
						// The first channel with a non-null id is used; with no such channel,
						// channelId stays null.
						for (Channel c : list) {
							
							if (c != null && c.getId() != null) {
								channelId = c.getId();
								break;
							}
						}
					}

					// The playlist id is always null from this lookup.
					authInfo.setPlayListId(null);
					authInfo.setLinked(isLinked);
					authInfo.setChannelId(channelId);

				} catch (final GooglePlayServicesAvailabilityIOException availabilityException) {
					availabilityException.printStackTrace();
					
					showGooglePlayServicesAvailabilityErrorDialog(availabilityException.getConnectionStatusCode());
					
					return new AsyncTaskResult<Object>(availabilityException);
				} catch (UserRecoverableAuthIOException userRecoverableException) {
					userRecoverableException.printStackTrace();
					
					// Opens the consent screen; its result comes back through onActivityResult as
					// REQUEST_AUTHORIZATION.
					startAuthActivity(userRecoverableException.getIntent());
					
					return new AsyncTaskResult<Object>(userRecoverableException);
				} catch (IOException e) {
					e.printStackTrace();
					
					Utils.logAndShow(fragment.getActivity(), "Autoboy Blackbox", e);
					return new AsyncTaskResult<Object>(e);
				} catch (Exception e) {
					e.printStackTrace();
					
					Utils.logAndShow(fragment.getActivity(), "Autoboy Blackbox", e);
					return new AsyncTaskResult<Object>(e);
				}

				return new AsyncTaskResult<Object>(authInfo);
			}

			@Override
			protected void onPostExecute(AsyncTaskResult<Object> result) {
				super.onPostExecute(result);
				
				// The dialog is dismissed before the fragment check, so it closes even when the
				// listener is skipped.
				progressDialog.dismiss();
				
				// The listener is called only while the fragment is still running.
				if (AndroidUtil.isFragmentRunning(fragment)) {
					
					// The listener is called only on success with a non-null AuthInfo; failures
					// were already handled in doInBackground.
					if (result != null && !result.existError() && result.getResult() != null) {
						AuthInfo authInfo = (AuthInfo) result.getResult();
						
						if (authInfo != null) {
							accountChangeListener.onAccountChanged(authInfo);
						}
					}
					
				}

			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
			}
			
		};
		
		mCheckChannelTask.execute(accountName);
	}
	
	/**
	 * Local broadcast action whose extra, under REQUEST_AUTHORIZATION_INTENT_PARAM, carries the
	 * Intent to start for authorization.
	 */
	static final String REQUEST_AUTHORIZATION_INTENT = "com.zalravo.blackbox.youtube.RequestAuth";
	static final String REQUEST_AUTHORIZATION_INTENT_PARAM = "com.zalravo.blackbox.youtube.RequestAuth.param";
	private UploadBroadcastReceiver authReceiver;
	
	/**
	 * True from the launch of an authorization screen until onActivityResult handles its result.
	 */
	private boolean isAuthorization;
	
	private class UploadBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// Any exception raised while reading the extra or starting the screen is
				// discarded.
				if (intent.getAction().equals(REQUEST_AUTHORIZATION_INTENT)) {
					logger.d( "Request auth received - executing the intent");
					Intent toRun = intent.getParcelableExtra(REQUEST_AUTHORIZATION_INTENT_PARAM);
					startAuthActivity(toRun);
				}
			} catch (Exception e) {
			}
		}

	}
	
	private BaseFragmentYoutubeActivity getBaseFragmentActivity() {
		// The host activity must be a BaseFragmentYoutubeActivity, or this cast throws
		// ClassCastException inside the constructor.
		return (BaseFragmentYoutubeActivity) fragment.getActivity();
	}
	
	/**
	 * Stops a channel lookup that is still running. A stopped lookup never reaches
	 * onPostExecute, so its progress dialog is dismissed here.
	 */
	public void onDestroy() {
		if (mCheckChannelTask != null) {
			mCheckChannelTask.stop();
		}
		progressDialog.dismiss();
	}

	public boolean isAuthorization() {
		return isAuthorization;
	}

	public void setAuthorization(boolean isAuthorization) {
		this.isAuthorization = isAuthorization;
	}
	
	public void startAuthActivity(Intent intent) {
		// While an authorization screen is pending, further requests are dropped rather than
		// queued.
		if (fragment != null && !isAuthorization()) {
			fragment.startActivityForResult(intent, REQUEST_AUTHORIZATION);
			setAuthorization(true);
		}
	}
	
	public YouTube getYouTube() {
		return this.mYoutube;
	}
	
	private void createProgressDialog() {
		// Called first in the constructor, so the host activity's type is checked before the
		// credential is built.
		progressDialog = new ProgressDialog(getBaseFragmentActivity());
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Cannot be dismissed by the user, so it stays up until onPostExecute or onDestroy dismisses
		// it.
		progressDialog.setCancelable(false);
		progressDialog.setMessage("Loading...");
	}
	
}
