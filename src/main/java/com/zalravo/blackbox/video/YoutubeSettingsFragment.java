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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Channel;
import com.google.api.services.youtube.model.ChannelListResponse;
import com.zalravo.blackbox.R;
import com.zalravo.blackbox.photo.BaseAsyncTask;
import com.zalravo.blackbox.net.Result;
import com.zalravo.blackbox.preference.PreferenceStore;
import com.zalravo.blackbox.recode.AppSettings;
import com.zalravo.blackbox.util.AppUtils;
import com.zalravo.blackbox.util.Logger;
import com.zalravo.blackbox.util.RecordingUtils;
import com.zalravo.blackbox.util2.PermissionUtils;
import com.zalravo.blackbox.video.youtube.ChannelSelectDialog;
import com.zalravo.blackbox.video.youtube.ChannelSelectDialog.ChannelItem;
import com.zalravo.blackbox.video.youtube.VideoEntry;
import com.zalravo.blackbox.video.youtube.YouTubeAccountManager;
import lib.support.preference.fragment.BasePreferenceFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings screen for the YouTube account, the channel and the upload options. It also receives
 * the account manager's channel-search callbacks.
 */
public class YoutubeSettingsFragment extends BasePreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener,
            YouTubeAccountManager.ChannelSearchListener {

    private final Logger logger = new Logger(YoutubeSettingsFragment.class);

    private YouTubeAccountManager youtubeManager;
    private ProgressDialog progressDialog;
    private boolean authRequest;

    public YoutubeSettingsFragment() {
        setRetainInstance(false);
    }

    /**
     * Enabling backup also starts the upload account change. This runs on every change to that key
     * and on each view creation.
     */
    private void updateBackupSummary() {
        if (AppSettings.isBackupEnabled(getActivity())) {
            getPreferenceScreen().findPreference(getString(R.string.prefs_backup_key)).setSummary(
                    AppUtils.getLocalizedString(getActivity(), R.string.status_activated));

            RecordingUtils.startUploadChangeAccount(getActivity(), false);
        } else {
            getPreferenceScreen().findPreference(getString(R.string.prefs_backup_key)).setSummary(
                    AppUtils.getLocalizedString(getActivity(), R.string.status_deactivated));
        }
    }

    private void updateUploadSummary() {
        if (AppSettings.isMobileUploadEnabled(getActivity())) {
            getPreferenceScreen().findPreference(getString(R.string.prefs_upload_key)).setSummary(
                    AppUtils.getLocalizedString(getActivity(), R.string.status_on));
        } else {
            getPreferenceScreen().findPreference(getString(R.string.prefs_upload_key)).setSummary(
                    AppUtils.getLocalizedString(getActivity(), R.string.status_off));
        }
    }

    /**
     * Cannot be cancelled, so only the channel task's completion or cancellation hides it. Created
     * in onCreateView, before any channel fetch can show it.
     */
    private void createProgressDialog() {
        progressDialog = new ProgressDialog(getContext());
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...");
    }

    private YoutubeSettingActivity getSettingsActivity() {
        if (getActivity() == null ||
                !(getActivity() instanceof YoutubeSettingActivity))
            return null;

        return (YoutubeSettingActivity) getActivity();
    }

    private void requestAccountPermission(String permission) {
        PermissionListener permissionListener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                checkAccountAndConnect();
            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {

            }
        };

        TedPermission.create()
                .setPermissionListener(permissionListener)
                .setRationaleMessage(AppUtils.getLocalizedString(getContext(), R.string.description_access_account))
                .setDeniedMessage(AppUtils.getLocalizedString(getContext(), R.string.description_permission_denied_access_account))
                .setPermissions(permission)
                .check();
    }

    private void fetchChannels() {
        String accountName = PreferenceStore.getAccountName(getActivity());
        boolean isLinked = PreferenceStore.isYoutubeChannelLinked(getActivity());

        if (accountName == null || !isLinked)
            return;

        // The flow only runs when an account is stored and marked linked. Otherwise no dialog is
        // shown.
        final YouTube youTube = youtubeManager.getYouTube();

        new BaseAsyncTask() {

            @Override
            protected Result<Object> doInBackground(Object... params) {
                try {
                    boolean isLinked = RecordingUtils.isYouTubeLinked(youTube);
                    logger.debug("isLinked--> " + isLinked);

                    // setPart("id") below replaces "contentDetails", so the response carries only
                    // channel ids. This is why the picker uses the id as both value and label.
                    YouTube.Channels.List channelRequest = youTube.channels().list("contentDetails");
                    channelRequest.setMine(true);
                    channelRequest.setPart("id");
                    ChannelListResponse response = channelRequest.execute();
                    YoutubeUtils.logIfNotEmpty(logger, response.toPrettyString());

                    List<Channel> items = response.getItems();

                    // Any exception ends in a null-valued Result, so the dialog is dismissed and
                    // no picker appears.
                    return new Result<Object>(items);
                } catch (Exception e) {}

                return new Result<Object>(null);
            }

            @Override
            protected void onPostExecute(Result<Object> result) {
                super.onPostExecute(result);
                // A late result after the fragment is gone must not touch the dialog or the views.
                if (!AppUtils.isFragmentAlive(YoutubeSettingsFragment.this))
                    return;

                progressDialog.dismiss();

                if (result != null && !result.hasError() && result.getValue() != null) {
                    List<Channel> items = (List<Channel>) result.getValue();
                    showChannelPicker(items);
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                if (!AppUtils.isFragmentAlive(YoutubeSettingsFragment.this))
                    return;

                progressDialog.dismiss();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog.show();
            }
        }.startTask();
    }

    /**
     * Clears the account name, the linked flag and the channel id before the summaries are
     * refreshed. Listeners then learn of the change through the broadcast.
     */
    private void signOutAccount() {
        getPreferenceScreen().findPreference(getString(R.string.prefs_sign_out_key)).setSummary(
                AppUtils.getLocalizedString(getActivity(), R.string.label_sign_in));

        PreferenceStore.setAccountName(getActivity(), null);
        PreferenceStore.setYoutubeChannelLinked(getActivity(), false);
        PreferenceStore.setYoutubeChannelId(getActivity(), null);
        refreshChannelSummary();

        setPreferencesEnabled(false);

        RecordingUtils.sendBroadcastAction(getContext(), "ACTION_ACCOUNT_CHANGED");
    }

    /**
     * The flag is stored in the arguments so it is read back in onCreate.
     */
    public static YoutubeSettingsFragment newInstance(boolean authRequest) {
        YoutubeSettingsFragment fragment = new YoutubeSettingsFragment();

        Bundle args = new Bundle();
        args.putBoolean("EXTRA_IS_AUTH_REQUEST", authRequest);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Every path into account selection or channel search goes through here. That covers the
     * permission grant, the auth request, a successful channel creation and the login click.
     */
    private void checkAccountAndConnect() {
        if (PermissionUtils.lacksPermission(getContext(), Manifest.permission.GET_ACCOUNTS)) {
            requestAccountPermission(Manifest.permission.GET_ACCOUNTS);
            return;
        }

        try {
            if (youtubeManager.checkPlayServices()) {
                String accountName = PreferenceStore.getAccountName(getActivity());
                if (accountName == null) {
                    youtubeManager.chooseAccount();
                } else {
                    youtubeManager.searchChannel(accountName);
                }
            }
        } catch (Exception e) {}
    }

    /**
     * With no stored account the summary is left as is, but the dependent preferences are still
     * set to match linked.
     */
    private void updateAccountSummary(boolean linked) {
        try {
            String accountName = PreferenceStore.getAccountName(getActivity());

            String label;
            if (accountName != null) {
                if (linked) {
                    label = accountName + " :" +
                            AppUtils.getLocalizedString(getActivity(), R.string.label_account_connected);
                } else {
                    label = accountName + " : " +
                            AppUtils.getLocalizedString(getActivity(), R.string.label_account_signin);
                }


                getPreferenceScreen().findPreference(getString(R.string.prefs_sign_out_key)).setSummary(label);
            }

            setPreferencesEnabled(linked);
        } catch (Exception e) {}
    }

    /**
     * A preference missing from the screen is skipped, so layouts without some of these keys still
     * work.
     */
    private void setPreferencesEnabled(boolean enable) {
        try {
            Preference privacyLevelPref = getPreferenceScreen()
                    .findPreference(getString(R.string.prefs_privacy_levels));
            if (privacyLevelPref != null) {
                privacyLevelPref.setEnabled(enable);
            }

            Preference backupPref = getPreferenceScreen()
                    .findPreference(getString(R.string.prefs_backup_key));
            if (backupPref != null) {
                backupPref.setEnabled(enable);
            }

            Preference uploadPref = getPreferenceScreen()
                    .findPreference(getString(R.string.prefs_upload_key));
            if (uploadPref != null) {
                uploadPref.setEnabled(enable);
            }

            Preference changeChannelPref = getPreferenceScreen()
                    .findPreference(getString(R.string.prefs_channel_key));
            if (changeChannelPref != null) {
                changeChannelPref.setEnabled(enable);
            }

            Preference mobileUploadPref = getPreferenceScreen()
                    .findPreference(getString(R.string.prefs_uploding_quality));
            if (mobileUploadPref != null) {
                mobileUploadPref.setEnabled(enable);
            }

            Preference userGroupPref = getPreferenceScreen()
                    .findPreference(getString(R.string.prefs_overlay_key));
            if (userGroupPref != null) {
                userGroupPref.setEnabled(enable);
            }

            Preference descriptionPref = getPreferenceScreen()
                    .findPreference(getString(R.string.prefs_description_key));
            if (descriptionPref != null) {
                descriptionPref.setEnabled(enable);
            }
        } catch (Exception e) {}
    }

    /**
     * Expects the overlay preference to exist on the screen.
     */
    private void updateUserSummary() {
        String overlayColor = AppSettings.getOverlayColorName(getActivity());

        Preference userGroupPref = getPreferenceScreen()
                .findPreference(getString(R.string.prefs_overlay_key));
        userGroupPref.setSummary(overlayColor);
    }

    private void updatePrivacySummary() {
        String privacyText = AppSettings.getFileFormatLabel(getActivity());
        // A missing label shows as "private".
        if (privacyText == null)
            privacyText = "private";

        Preference privateLevelPref = getPreferenceScreen()
                .findPreference(getString(R.string.prefs_privacy_levels));
        privateLevelPref.setSummary(privacyText);

    }

    private void showChannelPicker(List<Channel> items) {
        ArrayList<ChannelItem> channelItems = new ArrayList<ChannelItem>();

        String savedChannelId = PreferenceStore.getYoutubeChannelId(getActivity());
        int savedChannelItemIndex = -1;

        // The preselected index stays -1 when the saved id is empty or matches no returned
        // channel.
        for (int i = 0; i < items.size(); i++) {
            Channel channel = items.get(i);

            if (!TextUtils.isEmpty(savedChannelId)
                    && savedChannelId.equals(channel.getId())) {
                savedChannelItemIndex = i;
            }

            ChannelItem channelItem = new ChannelItem(
                    channel.getId(),
                    channel.getId());
            channelItems.add(channelItem);
        }

        ChannelSelectDialog dialog =
                ChannelSelectDialog.newInstance(AppUtils.getLocalizedString(getContext(), R.string.label_connected_user_list), channelItems, savedChannelItemIndex);

        // The choice comes back through onActivityResult with request code 1002 and the extra
        // "EXTRA_CHANNEL_ID".
        dialog.setTargetFragment(this, 1002);

        dialog.show(getActivity().getSupportFragmentManager(), AppUtils.getLocalizedString(getContext(), R.string.label_connected_user_list));
    }

    /**
     * OK opens CreateChannelActivity for result 1000. Cancel has no action.
     */
    private void showCreateChannelDialog() {
        RecordingUtils.showDialogWithTwoButtons(getActivity(),
                AppUtils.getLocalizedString(getActivity(), R.string.label_account_signin),
                AppUtils.getLocalizedString(getActivity(), R.string.label_invalid_network_message),
                AppUtils.getLocalizedString(getActivity(), R.string.label_ok),
                AppUtils.getLocalizedString(getActivity(), R.string.label_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getActivity(), CreateChannelActivity.class);
                        startActivityForResult(intent, 1000);
                    }
                }, null);
    }

    private void showLoginDialog() {
        RecordingUtils.showDialogWithTwoButtons(getActivity(),
                AppUtils.getLocalizedString(getActivity(), R.string.label_account_signin),
                AppUtils.getLocalizedString(getActivity(), R.string.label_invalid_network_message),
                AppUtils.getLocalizedString(getActivity(), R.string.label_ok),
                AppUtils.getLocalizedString(getActivity(), R.string.label_sign_out),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getActivity(), CreateChannelActivity.class);
                        startActivityForResult(intent, 1000);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        signOutAccount();
                    }
                });
    }

    private void showReauthDialog() {
        RecordingUtils.showDialogWithTwoButtons(getActivity(),
                AppUtils.getLocalizedString(getActivity(), R.string.label_sign_out),
                AppUtils.getLocalizedString(getActivity(), R.string.label_invalid_network_emergency),
                AppUtils.getLocalizedString(getActivity(), R.string.label_ok),
                AppUtils.getLocalizedString(getActivity(), R.string.label_close),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        signOutAccount();
                    }
                }, null);
    }

    public void refreshChannelSummary() {
        String youtubeChannelId =
                PreferenceStore.getYoutubeChannelId(getActivity());
        logger.debug("youtubeChannelId-->" + youtubeChannelId);

        // A null or empty channel id shows the error label.
        String desc = (TextUtils.isEmpty(youtubeChannelId)) ?
                AppUtils.getLocalizedString(getActivity(), R.string.error_data) :
                youtubeChannelId;

        getPreferenceScreen().findPreference(getString(R.string.prefs_channel_key))
                .setSummary(desc);

        // The subtitle is refreshed only when the host is a YoutubeSettingActivity.
        YoutubeSettingActivity settingActivity = getSettingsActivity();
        if (settingActivity != null) {
            settingActivity.updateAccountSubtitle();
        }
    }

    /**
     * The click has three outcomes. With no account the account flow starts. A linked account is
     * offered sign-out. An account that is not linked is offered channel creation or sign-out.
     */
    public void onLoginClick() {
        String accountName = PreferenceStore.getAccountName(getActivity());
        if (accountName == null) {
            checkAccountAndConnect();
        } else if (PreferenceStore.isYoutubeChannelLinked(getActivity())) {
            showReauthDialog();
        } else {
            showLoginDialog();
        }
    }

    public void handleActivityIntent(Intent intent) {
        if (youtubeManager != null) {
            youtubeManager.startAuthActivity(intent);
        }
    }

    /**
     * Every click is reported as handled, including keys this screen does not act on.
     */
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        if (preference.getKey().equals(getString(R.string.prefs_sign_out_key))) {
            onLoginClick();
        } else if (preference.getKey().equals(getString(R.string.prefs_channel_key))) {
            fetchChannels();
        }
        return true;
    }

    @Override
    public void onChannelFound(VideoEntry channel) {
        try {
            if (channel.getTitle() != null) {
                boolean isForced = channel.isForced();
                PreferenceStore.setYoutubeChannelLinked(getActivity(), channel.isForced());

                String label;

                if (isForced) {
                    label = channel.getTitle() + " :" +
                            AppUtils.getLocalizedString(getActivity(), R.string.label_account_connected);
                } else {
                    label = channel.getTitle() + " : " +
                            AppUtils.getLocalizedString(getActivity(), R.string.label_account_signin);
                }

                getPreferenceScreen().findPreference(getString(R.string.prefs_sign_out_key))
                        .setSummary(label);

                // The channel id is taken from the entry's video id field.
                PreferenceStore.setYoutubeChannelId(getActivity(), channel.getVideoId());
                refreshChannelSummary();

                setPreferencesEnabled(isForced);

                if (!isForced) {
                    showCreateChannelDialog();
                }

                // When the activity was opened for the ACTION_AUTH_LOGIN flow, a linked account
                // ends it with RESULT_OK.
                if (isForced && "ACTION_AUTH_LOGIN".equals(getActivity().getIntent().getAction())) {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }
            }

            // send account broad cast
            RecordingUtils.sendBroadcastAction(getContext(), "ACTION_ACCOUNT_CHANGED");
        } catch (Exception e) {

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getListView().setSelector(R.drawable.selector_basic);

        // youtubeManager is created only here. onResume, onPause and onSaveInstanceState use it
        // without a null check, so they rely on this callback running first.
        youtubeManager = new YouTubeAccountManager(this, savedInstanceState, this);

        // Registered here and unregistered in onDestroy. Summaries follow preference edits only
        // while both calls stay paired.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        // authRequest comes from the arguments read in onCreate. When it is set, the account flow
        // starts as soon as the screen opens.
        if (authRequest) {
            checkAccountAndConnect();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data is dropped, so it also never reaches youtubeManager.
        if ((data == null) || (!AppUtils.isFragmentAlive(this)))
            return;

        // 1000 is the CreateChannelActivity result and 1002 is the channel picker's target result.
        // Any other code belongs to the account manager.
        if (requestCode == 1000) {
            FragmentActivity activity = getActivity();
            if (resultCode == Activity.RESULT_OK) {
                RecordingUtils.showToast(
                        activity, AppUtils.getLocalizedString(getActivity(), R.string.youtube_connectted));

                checkAccountAndConnect();
            } else {
                RecordingUtils.showToast(
                        activity, AppUtils.getLocalizedString(getActivity(), R.string.youtube_fail_connectted));
            }

        } else if (requestCode == 1002) {
            if (resultCode == Activity.RESULT_OK) {
                String channelId = data.getStringExtra("EXTRA_CHANNEL_ID");
                PreferenceStore.setYoutubeChannelId(getActivity(), channelId);

                refreshChannelSummary();

            }
        } else {
            youtubeManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(2132017158);

        Bundle bundle = getArguments();
        if (bundle != null) {
            authRequest = bundle.getBoolean("EXTRA_IS_AUTH_REQUEST");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The dialog and the summaries are prepared before the list view is created by super.
        createProgressDialog();

        updateUploadSummary();
        updateBackupSummary();
        updatePrivacySummary();
        refreshChannelSummary();
        updateUserSummary();

        boolean linked = PreferenceStore.isYoutubeChannelLinked(getActivity());
        updateAccountSummary(linked);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);

        // Background account tasks are cancelled so that none reports to a destroyed fragment.
        if (youtubeManager != null)
            youtubeManager.cancelTasks();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        youtubeManager.unregisterAuthReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        youtubeManager.registerAuthReceiver();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        youtubeManager.saveState(outState);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals(getString(R.string.prefs_privacy_levels))) {
            updatePrivacySummary();
        } else if (key.equals(getString(R.string.prefs_backup_key))) {
            updateBackupSummary();
        } else if (key.equals(getString(R.string.prefs_upload_key))) {
            updateUploadSummary();
        } else if (key.equals(getString(R.string.prefs_overlay_key))) {
            updateUserSummary();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ObservableListView listView = (ObservableListView) getListView();

        setupObservableList(listView, 2131296760);

        // The header is added after the list exists and after the observable scroll setup.
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.view_header_preference, getListView(), false);
        getListView().addHeaderView(headerView);
    }
}
