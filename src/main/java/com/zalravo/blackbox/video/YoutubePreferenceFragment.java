/*
 * Shows a YouTube upload settings screen: the signed-in Google account, the linked channel, and
 * upload options, with each summary kept in step with stored preferences. Sign-in, channel checks
 * and any activity results this class does not handle go to a YoutubeAccount built in
 * onActivityCreated, which reports back through onAccountChanged. Preference changes arrive
 * through onSharedPreferenceChanged and refresh the matching summary. A click on the account row
 * starts login or offers logout. A click on the channel row fetches the user's channels in the
 * background and shows a picker, whose choice returns through onActivityResult; the sub-settings
 * are enabled only while a channel is linked.
 */
package com.zalravo.blackbox.video;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.v4.preference.PreferenceFragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Channel;
import com.google.api.services.youtube.model.ChannelListResponse;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.zalravo.blackbox.R;
import com.zalravo.blackbox.common.AndroidUtil;
import com.zalravo.blackbox.common.Common;
import com.zalravo.blackbox.common.YWMLog;
import com.zalravo.blackbox.net.AsyncTaskResult;
import com.zalravo.blackbox.preference.AutoBoyPreference;
import com.zalravo.blackbox.recode.RecordPreferences;
import com.zalravo.blackbox.task.TokAsyncTask;
import com.zalravo.blackbox.util.PermissionUtils;
import com.zalravo.blackbox.video.youtube.AuthInfo;
import com.zalravo.blackbox.video.youtube.ChannelListDialogFragment;
import com.zalravo.blackbox.video.youtube.YoutubeAccount;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements both listener interfaces so it receives its own preference changes and the account
 * results of the YoutubeAccount it owns.
 */
public class YoutubePreferenceFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener, YoutubeAccount.AccountChangeListener {

    private final YWMLog logger = new YWMLog(YoutubePreferenceFragment.class);

    /**
     * Created in onActivityCreated; onSaveInstanceState, onResume, onPause, onActivityResult,
     * requestAuth and loadChangeList use it without a null check, while onDestroy and
     * startAuthActivity check for null first.
     */
    private YoutubeAccount mYoutubeAccount;

    /**
     * Read from the arguments in onCreate; when true, onActivityCreated starts requestAuth as soon
     * as mYoutubeAccount exists.
     */
    private boolean isAuthRequest;

    public static final int REQUEST_AUTH_LOGIN = 1001;
    /**
     * Compared in onAccountChanged with the hosting activity's intent action; on a match with a
     * linked channel, the activity returns RESULT_OK and finishes.
     */
    public static final String ACTION_AUTH_LOGIN = "ACTION_AUTH_LOGIN";

    /**
     * Request codes handled directly in onActivityResult; a result with any other code goes to
     * mYoutubeAccount, so a code equal to one of these never reaches it.
     */
    private final int REQUEST_CODE_CREATE_CHANNEL = 1000;

    private final int REQUEST_SELECT_CHANNEL = 1002;

    /**
     * Built in onCreateView and shown while loadChangeList fetches channels.
     */
    private ProgressDialog progressDialog;

    /**
     * Stores the flag under the same key that onCreate reads back, so the two key strings must
     * match.
     */
    public static YoutubePreferenceFragment newInstance(boolean isAuthRequest) {
        YoutubePreferenceFragment f = new YoutubePreferenceFragment();

        Bundle args = new Bundle();
        args.putBoolean("EXTRA_IS_AUTH_REQUEST", isAuthRequest);

        f.setArguments(args);
        return f;
    }

    public YoutubePreferenceFragment() {
        super();
        // With instance retention off, the fragment is rebuilt on configuration change, and
        // mYoutubeAccount is recreated from the saved bundle in onActivityCreated.
        setRetainInstance(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The preferences must exist before onCreateView, whose helpers look rows up by key and
        // call setSummary on the result without a null check.
        addPreferencesFromResource(R.xml.youtube_setting);

        Bundle args = getArguments();
        if(args != null) {
            isAuthRequest = args.getBoolean("EXTRA_IS_AUTH_REQUEST");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The dialog is created before anything can show it, and every summary is filled from
        // stored values before the list view is built.
        createProgressDialog();

        changeNetwork();
        changeAutoUpload();
        setVodPublicValue();

        onYoutubeChannelIdChanged();

        setRunUploader();

        // Uses the stored linked flag, so the account summary and enabled rows are right before
        // YoutubeAccount reports a fresh result.
        setCreateChannel(AutoBoyPreference.isYoutubeChannelLinked(getActivity()));

        View v = super.onCreateView(inflater, container, savedInstanceState);

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // YoutubeAccount adds its own state and returns the bundle; that returned bundle is what
        // reaches super and comes back to onActivityCreated.
        outState = mYoutubeAccount.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();

        mYoutubeAccount.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        mYoutubeAccount.onPause();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getListView().setSelector(R.drawable.selector_list_row_setting);

        // Passes this both as the host fragment and as the AccountChangeListener, together with
        // the saved state so the helper can restore itself.
        mYoutubeAccount = new YoutubeAccount(this, savedInstanceState, this);

        // Registered here and removed in onDestroy, not in pause and resume, so changes made while
        // paused still update the summaries.
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);

        if(isAuthRequest) {
            requestAuth();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The cast requires the layout's list to be an ObservableListView.
        setScrollViewCallbacks((ObservableListView)getListView(), R.id.rootPanel);

        getListView().addHeaderView(LayoutInflater.from(getContext())
                .inflate(R.layout.padding, getListView(), false));
    }

    @Override
    public void onDestroyView() {
        // Dismissing here keeps the dialog from outliving its window if loadChangeList is still
        // running when the view is torn down.
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onActivityCreated.
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);

        if(mYoutubeAccount != null) {
            mYoutubeAccount.onDestroy();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // Each branch re-reads the stored value and rewrites one summary; keys not listed here are
        // ignored.
        if(key.equals(getString(R.string.preference_youtube_vod_is_public))) {
            setVodPublicValue();
        } else if(key.equals(getString(R.string.preference_youtube_auto_upload))) {
            changeAutoUpload();
        } else if(key.equals(getString((R.string.preference_youtube_network)))) {
            changeNetwork();
        } else if(key.equals(getString((R.string.preference_youtube_is_always_upload)))) {
            setRunUploader();
        }
    }

    private void changeAutoUpload() {
        // Turning auto upload on also starts the upload service with false. This runs each time
        // the summary is refreshed, including on every onCreateView.
        if(RecordPreferences.isYoutubeAutoUpload(getActivity())) {
            getPreferenceScreen().findPreference(getString(R.string.preference_youtube_auto_upload)).setSummary(AndroidUtil.getString(getActivity(), R.string.pref_summary_youtube_auto_upload));

            Common.startUploadService(getActivity(), false);
        } else {
            getPreferenceScreen().findPreference(getString(R.string.preference_youtube_auto_upload)).setSummary(AndroidUtil.getString(getActivity(), R.string.pref_summary_youtube_not_auto_upload));
        }
    }

    private void changeNetwork() {
        // The summary reads "all networks" when mobile data is allowed, and "Wi-Fi" otherwise.
        if(RecordPreferences.isYoutubeIsUse3G(getActivity())) {
            getPreferenceScreen().findPreference(getString(R.string.preference_youtube_network)).setSummary(AndroidUtil.getString(getActivity(), R.string.pref_summary_youtube_network_all));

        } else {
            getPreferenceScreen().findPreference(getString(R.string.preference_youtube_network)).setSummary(AndroidUtil.getString(getActivity(), R.string.pref_summary_youtube_network_wifi));
        }
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // Rows are told apart by key; returning true marks every click as handled, whichever row
        // it came from.
        if(preference.getKey().equals(getString(R.string.preference_account))) {
            requestLogin();
        } else if(preference.getKey().equals(getString(R.string.preference_youtube_channel_id))) {
            loadChangeList();
        }

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results with no data are dropped for every request code, even ones that mYoutubeAccount
        // would have handled. Results that arrive after the fragment has stopped running are
        // dropped too.
        if(data == null || !AndroidUtil.isFragmentRunning(this)) {
            return;
        }

        if(requestCode == REQUEST_CODE_CREATE_CHANNEL) {
            if(resultCode == Activity.RESULT_OK) {
                Common.toast(getActivity(), AndroidUtil.getString(getActivity(), R.string.message_create_channel_success));

                // After a channel is created, requestAuth checks the channel again for the stored
                // account, and the outcome arrives through onAccountChanged.
                requestAuth();
            } else {
                Common.toast(getActivity(), AndroidUtil.getString(getActivity(), R.string.message_create_channel_failed));
            }

        } else if(requestCode == REQUEST_SELECT_CHANNEL) {
            if(resultCode == Activity.RESULT_OK) {
                // The id comes from ChannelListDialogFragment, which reports back here because
                // showChannelList set this fragment as its target.
                final String id = data.getStringExtra("EXTRA_CHANNEL_ID");

                AutoBoyPreference.setYoutubeChannelId(getActivity(), id);
                onYoutubeChannelIdChanged();
            }
        } else {
            mYoutubeAccount.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAccountChanged(AuthInfo authInfo) {
        try {
            // With no account name, the summaries are left alone but the broadcast below is still
            // sent. Any exception, such as getActivity() returning null after detach, is
            // swallowed.
            if(authInfo.getAccountName() != null) {
                boolean isLinked = authInfo.isLinked();

                AutoBoyPreference.setYoutubeChannelLinked(getActivity(), authInfo.isLinked());

                String value = isLinked
                        ? authInfo.getAccountName()  + " :" + AndroidUtil.getString(getActivity(), R.string.connected)
                        : authInfo.getAccountName() + " : " + AndroidUtil.getString(getActivity(), R.string.no_channel);

                getPreferenceScreen().findPreference(getString(R.string.preference_account)).setSummary(value);

                // Overwrites the stored channel id with the one in authInfo, then refreshes the
                // channel summary and the host's subtitle.
                AutoBoyPreference.setYoutubeChannelId(getActivity(), authInfo.getChannelId());
                onYoutubeChannelIdChanged();

                setEnableSubArea(isLinked);

                if(!isLinked) {
                    // 채널이 존재하지 않음 show create channel dialog
                    showCreateChannelDialog();
                }

                // Finishes the host only for a linked result when it was opened with
                // ACTION_AUTH_LOGIN; an unlinked result leaves it open so the create-channel
                // dialog can be used.
                if(isLinked && ACTION_AUTH_LOGIN.equals(getActivity().getIntent().getAction())) {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }
            }

            // Sent every time the handler runs without an exception, whether or not a channel is
            // linked.
            getActivity().sendBroadcast(new Intent("ACTION_ACCOUNT_CHANGED"));
        } catch (Exception e) {

        }
    }

    public void onYoutubeChannelIdChanged() {
        // An empty or null stored id shows the disconnected text instead.
        String channelId = AutoBoyPreference.getYoutubeChannelId(getActivity());
        logger.e("youtubeChannelId-->" + channelId);
        channelId = TextUtils.isEmpty(channelId)
                            ? AndroidUtil.getString(getActivity(), R.string.disconnected)
                            : channelId;

        getPreferenceScreen().findPreference(getString(R.string.preference_youtube_channel_id)).setSummary(channelId);

        // Only a YoutubeSettingActivity host gets its subtitle refreshed; any other host is
        // skipped.
        YoutubeSettingActivity activity = getParentSettingActivity();

        if(activity != null) {
            activity.setSubtitle();
        }
    }

    /**
     * Builds the same summary format as onAccountChanged, but from stored values. With no stored
     * account, the summary stays as declared in XML, yet the enabled state is still applied.
     */
    private void setCreateChannel(boolean isLinked) {
        try {
            String accountName = AutoBoyPreference.getAccountName(getActivity());

            if(accountName != null) {
                String value = isLinked
                        ? accountName  + " :" + AndroidUtil.getString(getActivity(), R.string.connected)
                        : accountName + " : " + AndroidUtil.getString(getActivity(), R.string.no_channel);

                getPreferenceScreen().findPreference(getString(R.string.preference_account)).setSummary(value);
            }

            setEnableSubArea(isLinked);

        } catch (Exception e) {}
    }

    /**
     * OK opens CreateChannelActivity, and its result comes back under REQUEST_CODE_CREATE_CHANNEL.
     * The decline button has no listener, so it only closes the dialog.
     */
    private void showCreateChannelDialog() {
        Common.showMessageDialog(
                getActivity(),
                AndroidUtil.getString(getActivity(), R.string.no_channel),
                AndroidUtil.getString(getActivity(), R.string.message_no_channel),
                AndroidUtil.getString(getActivity(), R.string.ok),
                AndroidUtil.getString(getActivity(), R.string.no_thanks),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getActivity(), CreateChannelActivity.class);
                        startActivityForResult(intent, REQUEST_CODE_CREATE_CHANNEL);
                    }
                },
                null);
    }

    /**
     * Same as showCreateChannelDialog, except the second button logs the user out instead of just
     * closing.
     */
    private void showCreateChannelLogoutDialog() {
        Common.showMessageDialog(
                getActivity(),
                AndroidUtil.getString(getActivity(), R.string.no_channel),
                AndroidUtil.getString(getActivity(), R.string.message_no_channel),
                AndroidUtil.getString(getActivity(), R.string.ok),
                AndroidUtil.getString(getActivity(), R.string.title_logout),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getActivity(), CreateChannelActivity.class);
                        startActivityForResult(intent, REQUEST_CODE_CREATE_CHANNEL);
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        logout();
                    }
                });
    }

    /**
     * Asks the user to confirm before logout clears the stored account.
     */
    private void showLogoutDialog() {
        Common.showMessageDialog(
                getActivity(),
                AndroidUtil.getString(getActivity(), R.string.title_logout),
                AndroidUtil.getString(getActivity(), R.string.message_logout),
                AndroidUtil.getString(getActivity(), R.string.ok),
                AndroidUtil.getString(getActivity(), R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        logout();
                    }
                }, null);
    }

    /**
     * Each lookup is null-checked, so a key missing from the XML skips that row. The account row
     * is never disabled, so login and logout stay reachable.
     */
    private void setEnableSubArea(boolean isLinked) {
        try {
            Preference vodPublic = getPreferenceScreen().findPreference(getString(R.string.preference_youtube_vod_is_public));
            if(vodPublic != null) {
                vodPublic.setEnabled(isLinked);
            }

            Preference autoUpload = getPreferenceScreen().findPreference(getString(R.string.preference_youtube_auto_upload));
            if(autoUpload != null) {
                autoUpload.setEnabled(isLinked);
            }

            Preference network = getPreferenceScreen().findPreference(getString(R.string.preference_youtube_network));
            if(network != null) {
                network.setEnabled(isLinked);
            }

            Preference youtubeChannelId = getPreferenceScreen().findPreference(getString(R.string.preference_youtube_channel_id));
            if(youtubeChannelId != null) {
                youtubeChannelId.setEnabled(isLinked);
            }

            Preference uploadCaption = getPreferenceScreen().findPreference(getString(R.string.prefkey_youtube_upload_caption));
            if(uploadCaption != null) {
                uploadCaption.setEnabled(isLinked);
            }

            Preference isAlwaysUpload = getPreferenceScreen().findPreference(getString(R.string.preference_youtube_is_always_upload));
            if(isAlwaysUpload != null) {
                isAlwaysUpload.setEnabled(isLinked);
            }

        } catch (Exception e) {}
    }

    /**
     * On grant, control returns to requestAuth, which checks the permission again; a denial does
     * nothing further.
     */
    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            requestAuth();
        }

        @Override
        public void onPermissionDenied(ArrayList<String> deniedPermissions) {

        }
    };

    /**
     * Asks for the one permission and, when it is refused, shows the denied message with a button
     * that leads to the system settings.
     */
    private void goSetting(String permission) {

        new TedPermission(getContext())
                .setPermissionListener(permissionListener)
                .setDeniedMessage(AndroidUtil.getString(getContext(), R.string.msg_permission_denied))
                .setGotoSettingButtonText(AndroidUtil.getString(getContext(), R.string.btn_setting))
                .setPermissions(permission)
                .check();
    }

    private void requestAuth() {
        // GET_ACCOUNTS must be granted before anything else here; if it is denied, the request
        // runs and authentication resumes through permissionListener.
        if(PermissionUtils.isPermissionDenied(getContext(), Manifest.permission.GET_ACCOUNTS)) {
            goSetting(Manifest.permission.GET_ACCOUNTS);
            return;
        }

        try {
            // Nothing happens when Play Services are unavailable. With no stored account,
            // haveGooglePlayServices is called; otherwise the channel is checked for that account.
            // Exceptions are swallowed.
            if (mYoutubeAccount.checkGooglePlayServicesAvailable()) {
                String accountName = AutoBoyPreference.getAccountName(getActivity());

                if (accountName == null) {
                    mYoutubeAccount.haveGooglePlayServices();
                } else {
                    mYoutubeAccount.checkChannel(accountName);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * The channel id is cleared before onYoutubeChannelIdChanged runs, so the summary shows the
     * disconnected text. The account summary goes back to its default.
     */
    private void logout() {
        getPreferenceScreen().findPreference(getString(R.string.preference_account)).setSummary(AndroidUtil.getString(getActivity(), R.string.pref_summary_google_account));

        AutoBoyPreference.setAccountName(getActivity(), null);
        AutoBoyPreference.setYoutubeChannelLinked(getActivity(), false);
        AutoBoyPreference.setYoutubeChannelId(getActivity(), null);

        onYoutubeChannelIdChanged();

        setEnableSubArea(false);

        // Sends the same broadcast as onAccountChanged, so listeners see both login and logout.
        getActivity().sendBroadcast(new Intent("ACTION_ACCOUNT_CHANGED"));
    }

    /**
     * Three cases: with no account it starts authentication; with a linked channel it offers
     * logout; with an account but no channel it offers to create a channel or log out.
     */
    public void requestLogin() {
        if(AutoBoyPreference.getAccountName(getActivity()) == null) {
            requestAuth();
        } else {
            if(AutoBoyPreference.isYoutubeChannelLinked(getActivity())) {
                showLogoutDialog();
            } else {
                showCreateChannelLogoutDialog();
            }
        }
    }

    /**
     * Does nothing before onActivityCreated has created mYoutubeAccount.
     */
    public void startAuthActivity(Intent intent) {
        if(mYoutubeAccount != null) {
            mYoutubeAccount.startAuthActivity(intent);
        }
    }

    private void setVodPublicValue() {
        String value = RecordPreferences.getVodPublicValue(getActivity());
        // A missing stored value shows "private".
        value = value == null ? "private" : value;

        getPreferenceScreen().findPreference(getString(R.string.preference_youtube_vod_is_public)).setSummary(value);
    }

    private void setRunUploader() {
        // There is no fallback here, so a null value leaves the row without a summary.
        String value = RecordPreferences.getRunUploaderValue(getActivity());

        getPreferenceScreen().findPreference(getString(R.string.preference_youtube_is_always_upload)).setSummary(value);
    }

    /**
     * Returns null when the fragment is detached or hosted by another activity type.
     */
    private YoutubeSettingActivity getParentSettingActivity() {

        if(getActivity() == null || !(getActivity() instanceof YoutubeSettingActivity)) {
            return null;
        }

        return (YoutubeSettingActivity)getActivity();
    }

    private void loadChangeList() {
        String accountName = AutoBoyPreference.getAccountName(getActivity());
        boolean isLinked = AutoBoyPreference.isYoutubeChannelLinked(getActivity());

        // The channel list is only fetched while an account is signed in and its channel is
        // linked.
        if(accountName == null || !isLinked) {
            return;
        }

        // The client is taken on the UI thread before the background task starts.
        final YouTube youtube = mYoutubeAccount.getYouTube();

        new TokAsyncTask(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                progressDialog.show();
            }

            @Override
            protected AsyncTaskResult<Object> doInBackground(Object... params) {
                List<Channel> channels = null;

                try {
                    // This result is only logged; the list request below runs either way.
                    boolean isLinked = Common.isExistYoutubeChannel(youtube);

                    logger.e("isLinked--> " + isLinked);

                    YouTube.Channels.List channelRequest = youtube.channels().list("contentDetails");
                    channelRequest.setMine(true);
                    // setPart replaces the "contentDetails" part passed to list, so only channel
                    // ids are requested, for the signed-in user's channels.
                    channelRequest.setPart("id");

                    ChannelListResponse channelResult = channelRequest.execute();

                    YoutubeHelper.toPrettyString(logger, channelResult.toPrettyString());

                    channels = channelResult.getItems();

                } catch (Exception e) {}

                return new AsyncTaskResult<>(channels);
            }

            @Override
            protected void onPostExecute(AsyncTaskResult<Object> taskResult) {
                super.onPostExecute(taskResult);

                // The dialog is dismissed before the running check, so it closes even when the
                // rest of the UI work is skipped.
                if(progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // Skips all other UI work once the fragment is no longer running.
                if(!AndroidUtil.isFragmentRunning(YoutubePreferenceFragment.this)) {
                    return;
                }

                // Shows nothing for an empty task result, a reported error, or a null list.
                if(taskResult == null || taskResult.existError() || taskResult.getResult() == null) {

                    return;
                }

                showChannelList((List<Channel>)taskResult.getResult());
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();

                if(progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }.execute();
    }

    private void showChannelList(List<Channel> channels) {
        ArrayList<ChannelListDialogFragment.Item> items = new ArrayList<>();

        String channelId = AutoBoyPreference.getYoutubeChannelId(getActivity());
        // Stays -1 when no channel id is stored or none of the fetched channels matches it.
        // Example: if the stored id equals the second channel's id, checkedItem becomes 1.
        int checkedItem = -1;

        for(int c = 0; c < channels.size(); c++) {
            Channel channel = channels.get(c);

            if(!TextUtils.isEmpty(channelId) && channelId.equals(channel.getId())) {
                checkedItem = c;
            }

            // The channel id is passed as both constructor arguments.
            items.add(new ChannelListDialogFragment.Item(channel.getId(), channel.getId()));
        }

        ChannelListDialogFragment dialog = ChannelListDialogFragment.newInstance(AndroidUtil.getString(getContext(), R.string.title_channel), items, checkedItem);

        // Setting this fragment as the target routes the picker's result to onActivityResult under
        // REQUEST_SELECT_CHANNEL.
        dialog.setTargetFragment(YoutubePreferenceFragment.this, REQUEST_SELECT_CHANNEL);
        dialog.show(getActivity().getSupportFragmentManager(), AndroidUtil.getString(getContext(), R.string.title_channel));
    }

    private void createProgressDialog() {
        // Created once per onCreateView, so a rebuilt view gets a fresh dialog bound to the
        // current context.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The user cannot cancel the dialog. Only onPostExecute, onCancelled and onDestroyView
        // dismiss it.
        progressDialog.setCancelable(false);
        // The message is a fixed literal, not a string resource.
        progressDialog.setMessage("Loading...");
    }

    /**
     * Returns false for every key, so no key event is consumed here.
     */
    @Override
    public boolean onKeyDown(View view, int i, KeyEvent keyEvent) {
        return false;
    }
}
