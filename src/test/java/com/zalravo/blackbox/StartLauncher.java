package com.zalravo.blackbox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import com.zalravo.blackbox.support.CheckPermissionActivity;

/**
 * Starts the program as a user would, with Robolectric as the Android host: this class plays the system's part and
 * no more. It starts Main through the manifest's launcher intent; on CheckPermissionActivity it grants what the
 * screen asks for (as a user tapping Allow) and lets the screen go on; then it creates and starts each activity and
 * service that the app itself starts or binds, until the Recorder screen is up with RecorderService's window.
 * At each screen it prints the activity's name and visible texts and saves a PNG under target/screens/
 * (screens/ in the build directory).
 *
 * Run: mvn -q test -Dtest=StartLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartLauncher {

    /** What the run went through: activity and service class names, in order. */
    public final List<String> visited = new ArrayList<>();
    private final List<Service> services = new ArrayList<>();
    /** Intents handed to bindService: Robolectric also lists them as started, but a bind runs no onStartCommand. */
    private final Set<Intent> boundIntents = Collections.newSetFromMap(new IdentityHashMap<>());
    private final Set<View> shownWindows = Collections.newSetFromMap(new IdentityHashMap<>());
    private Activity current;
    private boolean granted;
    private android.widget.Toast lastToast;
    private ActivityController<? extends Activity> controller;

    @Test
    public void start() throws Exception {
        run(200);
        System.out.println("== path: " + String.join(" -> ", visited));
    }

    /** Runs the program from its launcher intent for at most the given number of steps; returns the last screen. */
    public Activity run(int steps) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication system = shadowOf(app);
        bindServicesOnDemand();
        // The device has its shared storage mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        startActivity(launch);
        for (int i = 0, quiet = 0; i < steps && quiet < 20; i++) {
            idle();
            boolean moved = false;
            Intent service;
            while ((service = system.getNextStartedService()) != null) {
                if (!boundIntents.remove(service)) {
                    startService(service);
                    moved = true;
                }
            }
            Intent next = system.getNextStartedActivity();
            if (next != null) {
                startActivity(next);
                moved = true;
            } else if (current instanceof CheckPermissionActivity && !granted) {
                grantAll(app);
                granted = true;
                controller.pause().resume();
                moved = true;
            } else if (current instanceof NewFeature && !current.isFinishing()) {
                // The user keeps the proposed screen style and taps OK.
                System.out.println("  [user] taps OK");
                current.findViewById(R.id.btnXOk).performClick();
                moved = true;
            }
            for (Service s : services) {
                moved |= showWindows(s);
            }
            if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != lastToast) {
                lastToast = ShadowToast.getLatestToast();
                System.out.println("  [toast] " + ShadowToast.getTextOfLatestToast());
            }
            if (moved) {
                quiet = 0;
            } else {
                // Background tasks post their results to the main thread; give them time, as a device would.
                quiet++;
                Thread.sleep(100);
            }
        }
        return current;
    }

    public List<Service> services() {
        return services;
    }

    /**
     * Plays the system's part in bindService: a bind creates the service (once) and hands its onBind binder to the
     * connection. Robolectric looks the binder up per intent with Map.getOrDefault, so this map answers every intent
     * that names a component.
     */
    private void bindServicesOnDemand() throws Exception {
        ShadowInstrumentation instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
        Field field = ShadowInstrumentation.class.getDeclaredField("serviceConnectionDataForIntent");
        field.setAccessible(true);
        final Constructor<?> wrapper = Class.forName(ShadowInstrumentation.class.getName() + "$ServiceConnectionDataWrapper")
                .getConstructor(ComponentName.class, IBinder.class);
        wrapper.setAccessible(true);
        field.set(instrumentation, new HashMap<Object, Object>() {
            @Override
            public Object getOrDefault(Object key, Object fallback) {
                Intent intent = ((Intent.FilterComparison) key).getIntent();
                if (intent.getComponent() == null) {
                    return fallback;
                }
                try {
                    boundIntents.add(intent);
                    Service service = findOrCreateService(intent);
                    System.out.println("== service " + service.getClass().getName() + " bound");
                    return wrapper.newInstance(intent.getComponent(), service.onBind(intent));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    private void grantAll(Application app) {
        StartGate.grantAll(app);
        System.out.println("  [system] granted " + String.join(", ", CheckPermissionActivity.permissions)
                + ", overlay and battery exemption");
    }

    @SuppressWarnings("unchecked")
    private void startActivity(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (current != null && !current.isFinishing()) {
            controller.pause().stop();
        }
        controller = Robolectric.buildActivity(cls, intent).setup();
        current = controller.get();
        idle();
        visited.add(cls.getSimpleName());
        show(cls.getName(), current.getWindow().getDecorView());
    }

    private Service findOrCreateService(Intent intent) throws Exception {
        for (Service s : services) {
            if (s.getClass().getName().equals(intent.getComponent().getClassName())) {
                return s;
            }
        }
        @SuppressWarnings("unchecked")
        Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        Service service = Robolectric.buildService(cls, intent).create().get();
        services.add(service);
        visited.add(cls.getSimpleName());
        System.out.println("== service " + cls.getName() + " created");
        return service;
    }

    private void startService(Intent intent) throws Exception {
        if (intent.getComponent() == null) {
            return;
        }
        Service service = findOrCreateService(intent);
        service.onStartCommand(intent, 0, 1);
        idle();
        System.out.println("== service " + service.getClass().getName() + " started: " + intent.getAction());
    }

    /** Prints the windows that the service has added since the last call; returns whether there were any. */
    private boolean showWindows(Service service) throws IOException {
        WindowManager wm = (WindowManager) service.getSystemService(WINDOW_SERVICE);
        ShadowWindowManagerImpl windows = Shadow.extract(wm);
        boolean any = false;
        for (View view : windows.getViews()) {
            if (view.getContext() != service || !shownWindows.add(view)) {
                continue;
            }
            show(service.getClass().getName() + " window", view);
            any = true;
        }
        return any;
    }

    private static final String WINDOW_SERVICE = android.content.Context.WINDOW_SERVICE;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private void show(String name, View root) throws IOException {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("== " + name);
        for (String t : texts) {
            System.out.println("   " + t);
        }
        int w = root.getWidth() > 0 ? root.getWidth() : 480;
        int h = root.getHeight() > 0 ? root.getHeight() : 800;
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = screensDir();
        dir.mkdirs();
        File png = new File(dir, String.format("%02d-%s.png", ++shots, name.substring(name.lastIndexOf('.') + 1).replace(' ', '-')));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   (screen saved to " + png.getPath() + ")");
    }

    private int shots;

    /** "screens" beside the resources that Robolectric reads, that is in the build directory (target/ by default). */
    private static File screensDir() throws IOException {
        Properties config = new Properties();
        config.load(StartLauncher.class.getResourceAsStream("/com/android/tools/test_config.properties"));
        return new File(new File(config.getProperty("android_resource_apk")).getParentFile(), "screens");
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
