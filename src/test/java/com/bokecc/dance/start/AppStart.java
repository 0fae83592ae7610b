package com.bokecc.dance.start;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.bokecc.dance.AppHost;
import com.bokecc.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.pluginapi.config.GlobalConfigProvider;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Starts the app as its host does: the Application the manifest names, then the launcher activity, or,
 * given -Dapp.link=ixdatia://..., the activity whose VIEW filter the package manager matches to the link;
 * with the stand-in API server running and the app's base-URL settings pointing at it (what
 * SetHttpActivity does). Activities the app starts are followed. Prints the texts each screen shows
 * (every window: activity, dialogs, toasts) and saves the last screen as a PNG (-Dapp.screen, default
 * target/screen.png). -Dapp.click=a,b presses, one after another, the shown view whose id name or text is
 * a, then b, as a finger does (a touch at its centre, which the window on top there takes); an item id=text
 * types the text into the shown field with that id name, or into the field that view holds. -Dapp.seconds (default 5)
 * is how long each step lets the main looper and background work run. The host gives what a phone gives
 * ({@link AppHost}): first frames, valid video surfaces, a media player that plays, storage with room, wifi
 * (-Dapp.network=mobile keeps Robolectric's mobile data), a user who allows permissions.
 * Run with `mvn -B -q -pl app -am verify -Pstart`; the default test run leaves this class out.
 */
@RunWith(AppStart.Runner.class)
@LazyApplication(LazyApplication.LazyLoad.ON) // the server settings go in before the Application is made
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = AppHost.PhoneSurface.class)
public class AppStart {

    /** The manifest's Application when the build has it; else a plain one, and the run says so. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> test) throws InitializationError {
            super(test, defaultInjector().bind(GlobalConfigProvider.class, Runner::globalConfig).build());
        }

        private static Config globalConfig() {
            try {
                Class.forName(manifestApplication(), false, Runner.class.getClassLoader());
                return new Config.Builder().build();
            } catch (Exception e) {
                return new Config.Builder().setApplication(Application.class).build();
            }
        }
    }

    private Application app;
    /** The app's activities, bottom first: the top one is shown, the others are stopped under it. */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private int toasts;
    private int dialogs;

    @Test
    public void start() throws Exception {
        String link = System.getProperty("app.link", "");
        say("start: " + (link.isEmpty() ? "the launcher activity" : link));
        // Frames come at the frame rate, as on a device: a frame callback that posts itself again
        // (the players' progress) then runs once a frame instead of without end.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        try {
            app = AppHost.start();
            AppHost.storage();
            if (!"mobile".equals(System.getProperty("app.network"))) AppHost.wifi();
            AppHost.media(java.util.Collections.synchronizedList(new ArrayList<>()));
            say("stand-in API server: " + StubServer.baseUrl());
            String appName = manifestApplication();
            if (!app.getClass().getName().equals(appName)) {
                fail(appName + " (the manifest's Application) is not in the build yet: see app/not-compiling.txt");
            }
            say("application: " + appName);

            Intent intent;
            if (link.isEmpty()) {
                intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
                if (intent == null) fail("the manifest has no MAIN/LAUNCHER activity");
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
                if (resolve(intent) == null) fail("no activity of the manifest takes " + link);
            }
            open(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            follow();
            for (String click : System.getProperty("app.click", "").split(",")) {
                if (click.trim().isEmpty()) continue;
                String[] typed = click.trim().split("=", 2); // id=text types the text into that field
                View view = find(typed[0]);
                if (view == null) {
                    say("nothing shown answers to " + typed[0]);
                    break;
                }
                TextView field = view instanceof TextView ? (TextView) view : field(view); // a box types into its field
                if (typed.length == 2 && field != null) {
                    say(">> type " + click.trim());
                    field.requestFocus();
                    field.setText(typed[1]);
                } else {
                    say(">> click " + click.trim());
                    press(view);
                }
                settle();
                if (!follow()) printScreen();
            }
            File png = new File(System.getProperty("app.screen", "target/screen.png"));
            png.getAbsoluteFile().getParentFile().mkdirs();
            Bitmap screen = screenshot();
            try (FileOutputStream out = new FileOutputStream(png)) {
                screen.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            say("screen (" + screen.getWidth() + "x" + screen.getHeight() + "): " + png.getAbsolutePath());
        } finally {
            AppHost.stop();
        }
    }

    /**
     * After a step, as a phone goes on (up to 10 times): the activity the app started opens over the top one; the
     * user allows the permissions the top activity asks for; a finished top activity leaves the one under it on
     * top. Answers whether anything happened (each change prints the screen).
     */
    private boolean follow() throws Exception {
        boolean changed = false;
        for (int hops = 0; hops < 10; hops++, changed = true) {
            for (int i = stack.size() - 2; i >= 0; i--) { // finished under the top: gone
                if (stack.get(i).get().isFinishing()) stack.remove(i).destroy();
            }
            Intent next = nextStarted();
            Activity top = stack.get(stack.size() - 1).get();
            String[] allowed;
            if (next != null) {
                if (!open(next)) break;
            } else if ((allowed = AppHost.allowPermissions(top)) != null) {
                say(">> allow " + String.join(", ", allowed));
                settle();
                printScreen();
            } else if (top.isFinishing() && stack.size() > 1) {
                ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
                done.pause();
                ActivityController<? extends Activity> under = stack.get(stack.size() - 1);
                say("== back to " + under.get().getClass().getName());
                Activity finished = done.get();
                try { // its result goes to the activity that started it for one
                    shadowOf(under.get()).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
                } catch (NullPointerException notForResult) {
                    // started without asking for a result
                }
                if (translucent(finished)) under.resume(); // it was only paused under a translucent page
                else under.restart().resume().visible();
                done.stop().destroy();
                settle();
                printScreen();
            } else {
                break;
            }
        }
        return changed;
    }

    /** Opens the activity the intent names over the top one, as a phone does. False if it is not in the build. */
    private boolean open(Intent intent) throws Exception {
        String name = resolve(intent);
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            String missing = name + " is not in the build yet: see app/not-compiling.txt";
            if (stack.isEmpty()) fail(missing);
            say("started " + missing);
            return false;
        }
        say("== " + name + " " + intent);
        ActivityController<? extends Activity> previous = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (previous != null) previous.pause();
        StubServer.hold(true); // a phone's launch, up to its window, is done before a server's answer comes over the network
        try {
            stack.add(Robolectric.buildActivity(cls, intent).setup());
        } catch (RuntimeException | Error e) {
            printStack(e); // the test report trims the app's frames
            throw e;
        } finally {
            StubServer.hold(false);
        }
        if (previous != null) {
            if (previous.get().isFinishing() || !translucent(stack.get(stack.size() - 1).get())) {
                previous.stop(); // a phone hides a stopped activity's window
                previous.get().getWindow().getDecorView().setVisibility(View.INVISIBLE);
            }
            if (previous.get().isFinishing()) stack.remove(previous.destroy());
        }
        settle();
        printScreen();
        return true;
    }

    /** A translucent page leaves the activity under it paused and shown, as on a phone. */
    private static boolean translucent(Activity activity) {
        android.content.res.TypedArray a = activity.obtainStyledAttributes(new int[] {android.R.attr.windowIsTranslucent});
        try {
            return a.getBoolean(0, false);
        } finally {
            a.recycle();
        }
    }

    /** The next activity the app started that is its own (others are only named). */
    private Intent nextStarted() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (resolve(intent) != null) return intent;
            say("started outside the app: " + intent);
        }
        return null;
    }

    /** The class name of the app's activity that takes the intent, as the package manager resolves it. */
    private String resolve(Intent intent) {
        if (intent.getComponent() != null) {
            return app.getPackageName().equals(intent.getComponent().getPackageName())
                    ? intent.getComponent().getClassName() : null;
        }
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) return null;
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        return info.activityInfo.name;
    }

    /** Lets the main looper run its (delayed) tasks while background work answers, for app.seconds; prints toasts. */
    private void settle() throws Exception {
        for (int i = Integer.getInteger("app.seconds", 5) * 10; i > 0; i--) {
            for (View root : roots()) AppHost.firstFrame(root);
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(100));
            printToasts();
            Thread.sleep(100);
        }
    }

    /** The toasts shown since the last look: the system's, and the app's own popup (a dialog that takes no touch). */
    private void printToasts() {
        for (; toasts < ShadowToast.shownToastCount(); toasts++) {
            say("-- toast " + ShadowToast.getTextOfLatestToast());
        }
        for (List<Dialog> shown = ShadowDialog.getShownDialogs(); dialogs < shown.size(); dialogs++) {
            android.view.Window window = shown.get(dialogs).getWindow();
            if (isToast(window.getAttributes())) {
                say("-- toast " + com.bokecc.dance.Screens.texts(window.getDecorView()).trim().replace('\n', ' '));
            }
        }
    }

    private static boolean isToast(WindowManager.LayoutParams window) {
        return (window.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0;
    }

    private void printScreen() {
        printToasts();
        for (View root : roots()) {
            if (!root.isShown() || isToast((WindowManager.LayoutParams) root.getLayoutParams())) continue; // toasts are printed as they come
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
            say("-- " + (params.type == WindowManager.LayoutParams.TYPE_APPLICATION ? "dialog over " : "window ")
                    + params.getTitle());
            printTexts(root);
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) say("   " + text.getText().toString().replace('\n', ' '));
            else if (text.getHint() != null && text.getHint().length() > 0) say("   [" + text.getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }

    /** The shown windows drawn one over the other, each at its place, dimming behind those that ask for it. */
    private Bitmap screenshot() {
        android.util.DisplayMetrics display = app.getResources().getDisplayMetrics();
        Bitmap screen = Bitmap.createBitmap(display.widthPixels, display.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        int[] at = new int[2];
        for (View root : roots()) {
            if (!root.isShown()) continue;
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
            if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (params.dimAmount * 255), 0, 0, 0));
            }
            root.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            root.draw(canvas);
            canvas.restore();
        }
        Bitmap shown = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas under = new Canvas(shown);
        under.drawColor(Color.BLACK); // a phone's screen is black under its windows (a video view the host cannot draw leaves its pixels clear)
        under.drawBitmap(screen, 0, 0, null);
        return shown;
    }

    /** The first text field (EditText) the view holds; null if none. */
    private static TextView field(View view) {
        if (view instanceof android.widget.EditText) return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = field(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Presses the view as a finger does: a touch down and up at its centre on the screen, given to the window a
     * phone gives it (the topmost touchable one that holds the point or takes every touch; each window below
     * that watches for outside touches is told of the touch).
     */
    private void press(View view) {
        screenshot(); // a phone has drawn the screen the finger presses (a view may note at its draw what a touch reads)
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long time = android.os.SystemClock.uptimeMillis();
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View root = roots.get(i);
            int flags = ((WindowManager.LayoutParams) root.getLayoutParams()).flags;
            if (!root.isShown() || (flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0) continue;
            root.getLocationOnScreen(at);
            boolean inside = x >= at[0] && y >= at[1] && x < at[0] + root.getWidth() && y < at[1] + root.getHeight();
            boolean modal = (flags & (WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)) == 0;
            int[] actions = inside || modal ? new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}
                    : (flags & WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH) != 0 ? new int[] {MotionEvent.ACTION_OUTSIDE} : new int[0];
            for (int action : actions) {
                MotionEvent touch = MotionEvent.obtain(time, time + (action == MotionEvent.ACTION_UP ? 50 : 0), action, x - at[0], y - at[1], 0);
                touch.setSource(android.view.InputDevice.SOURCE_TOUCHSCREEN);
                root.dispatchTouchEvent(touch);
                touch.recycle();
            }
            if (inside || modal) return;
        }
    }

    /** The shown view, topmost window first, whose id name or text is the given one. */
    private View find(String key) {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = find(roots.get(i), key);
            if (found != null) return found;
        }
        return null;
    }

    private View find(View view, String key) {
        if (!view.isShown()) return null;
        if (view.getId() != View.NO_ID) {
            try {
                if (key.equals(app.getResources().getResourceEntryName(view.getId()))) return view;
            } catch (android.content.res.Resources.NotFoundException ignored) {
                // an id made in code
            }
        }
        if (view instanceof TextView && key.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), key);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The root views of all windows, bottom first, as a device stacks them: each activity's dialogs above its base window. */
    @SuppressWarnings("unchecked")
    private static List<View> roots() {
        try {
            java.lang.reflect.Field views = WindowManagerGlobal.class.getDeclaredField("mViews");
            views.setAccessible(true);
            List<View> roots = new ArrayList<>((List<View>) views.get(WindowManagerGlobal.getInstance()));
            List<android.os.IBinder> tokens = new ArrayList<>();
            for (View root : roots) tokens.add(((WindowManager.LayoutParams) root.getLayoutParams()).token);
            roots.sort(java.util.Comparator.comparingInt((View root) -> tokens.indexOf(((WindowManager.LayoutParams) root.getLayoutParams()).token))
                    .thenComparingInt(root -> ((WindowManager.LayoutParams) root.getLayoutParams()).type));
            return roots;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The Application class the manifest names (test_config.properties points at the manifest). */
    static String manifestApplication() throws Exception {
        Properties config = new Properties();
        try (InputStream in = AppStart.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
            config.load(in);
        }
        org.w3c.dom.Element manifest = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File(config.getProperty("android_merged_manifest"))).getDocumentElement();
        String name = ((org.w3c.dom.Element) manifest.getElementsByTagName("application").item(0)).getAttribute("android:name");
        return name.startsWith(".") ? manifest.getAttribute("package") + name : name;
    }

    private static void printStack(Throwable e) {
        for (; e != null; e = e.getCause()) {
            say("!! " + e);
            for (StackTraceElement frame : e.getStackTrace()) {
                if (!frame.getClassName().startsWith("org.robolectric.") && !frame.getClassName().startsWith("org.junit.")) {
                    say("!!   at " + frame);
                }
            }
        }
    }

    private static void say(String line) {
        System.out.println(line);
    }
}
