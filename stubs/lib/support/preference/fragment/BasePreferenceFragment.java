package lib.support.preference.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Stand-in for the support-v4 "PreferenceFragment" library (not served on Maven Central), which the
 * code names as a.a.a.b.a_2, android.support.v4.preference.PreferenceFragment,
 * lib.support.preference.fragment.BasePreferenceFragment and
 * support.preference.compat.fragment.BasePreferenceFragment. It is a PreferenceFragment for androidx
 * Fragments: it keeps a framework android.preference.PreferenceManager (created and driven through
 * its package-private members by reflection, as the framework's own PreferenceFragment does),
 * inflates preference XML into a PreferenceScreen and binds it to a ListView. Only the members the
 * app calls are here.
 */
public class BasePreferenceFragment extends Fragment {

    private static final int FIRST_REQUEST_CODE = 100;
    private static final int MSG_BIND_PREFERENCES = 0;

    private PreferenceManager preferenceManager;
    private ListView listView;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == MSG_BIND_PREFERENCES) {
                bindPreferences();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferenceManager = createPreferenceManager(getActivity());
        setTreeClickListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ObservableListView(inflater.getContext());
        list.setId(android.R.id.list);
        list.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        listView = list;
        return list;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getPreferenceScreen() != null) {
            bindPreferences();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        invoke("dispatchActivityStop", new Class<?>[0]);
    }

    @Override
    public void onDestroyView() {
        handler.removeMessages(MSG_BIND_PREFERENCES);
        listView = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        invoke("dispatchActivityDestroy", new Class<?>[0]);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        invoke("dispatchActivityResult", new Class<?>[]{int.class, int.class, Intent.class},
                requestCode, resultCode, data);
    }

    /** Called when a preference in the tree is clicked; true means the click was handled. */
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        return false;
    }

    public PreferenceManager getPreferenceManager() {
        return preferenceManager;
    }

    public PreferenceScreen getPreferenceScreen() {
        return (PreferenceScreen) invoke("getPreferenceScreen", new Class<?>[0]);
    }

    public void setPreferenceScreen(PreferenceScreen screen) {
        Object changed = invoke("setPreferences", new Class<?>[]{PreferenceScreen.class}, screen);
        if (Boolean.TRUE.equals(changed) && screen != null && !handler.hasMessages(MSG_BIND_PREFERENCES)) {
            handler.sendEmptyMessage(MSG_BIND_PREFERENCES);
        }
    }

    public void addPreferencesFromResource(int preferencesResId) {
        PreferenceScreen screen = preferenceManager.inflateFromResource(getActivity(), preferencesResId,
                getPreferenceScreen());
        setPreferenceScreen(screen);
    }

    public Preference findPreference(CharSequence key) {
        if (preferenceManager == null) {
            return null;
        }
        return preferenceManager.findPreference(key);
    }

    /**
     * Lets the host activity's sliding header follow this fragment's list, as ObservableScrollFragment does for its
     * grids: the list hands its touches to the host's container and reports its scrolling to the host.
     */
    public void setupObservableList(ObservableListView list, int containerId) {
        Activity activity = getActivity();
        if (activity instanceof ObservableScrollViewCallbacks) {
            list.setTouchInterceptionViewGroup((ViewGroup) activity.findViewById(containerId));
            list.setScrollViewCallbacks((ObservableScrollViewCallbacks) activity);
        }
    }

    public ListView getListView() {
        return listView;
    }

    private void bindPreferences() {
        PreferenceScreen screen = getPreferenceScreen();
        if (screen != null && listView != null) {
            screen.bind(listView);
        }
    }

    private static PreferenceManager createPreferenceManager(Activity activity) {
        try {
            Constructor<PreferenceManager> c = PreferenceManager.class.getDeclaredConstructor(Activity.class, int.class);
            c.setAccessible(true);
            return c.newInstance(activity, FIRST_REQUEST_CODE);
        } catch (Exception e) {
            throw new IllegalStateException("cannot create PreferenceManager", e);
        }
    }

    private void setTreeClickListener() {
        try {
            Class<?> type = Class.forName("android.preference.PreferenceManager$OnPreferenceTreeClickListener");
            Object listener = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) {
                            if ("onPreferenceTreeClick".equals(method.getName())) {
                                return onPreferenceTreeClick((PreferenceScreen) args[0], (Preference) args[1]);
                            }
                            if ("equals".equals(method.getName())) {
                                return proxy == args[0];
                            }
                            if ("hashCode".equals(method.getName())) {
                                return System.identityHashCode(proxy);
                            }
                            return "BasePreferenceFragment.TreeClickListener";
                        }
                    });
            invoke("setOnPreferenceTreeClickListener", new Class<?>[]{type}, listener);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private Object invoke(String name, Class<?>[] types, Object... args) {
        if (preferenceManager == null) {
            return null;
        }
        try {
            Method m = PreferenceManager.class.getDeclaredMethod(name, types);
            m.setAccessible(true);
            return m.invoke(preferenceManager, args);
        } catch (Exception e) {
            throw new IllegalStateException("PreferenceManager." + name, e);
        }
    }
}
