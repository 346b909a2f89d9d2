package com.quavilor.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.parse.ParseReset;
import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.activity.JuniorHomepageActivity;
import com.quavilor.activity.JuniorInformationActivity;
import com.quavilor.activity.JuniorOTPActivity;
import com.quavilor.activity.JuniorProfileSelectionActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** The host's part, shared by the tests and Start: starts screens by intent, runs the main looper, reads the screen. */
public class AppHost {

    /** How long to wait for the server's answers (ms). */
    public static final long WAIT = 60000;

    private static final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    /** The pop-up that the home screen started when the last sign-in reached it, or null. */
    public static Intent signInPopUp;

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A clean start for each test: Parse connected to this test's Application, no stored profile, no signed-in user. */
    public static void fresh() {
        ParseReset.destroy();
        app().onCreate();
        JuniorBaseActivity.juniorPreferences = null;
        try {
            for (String[] field : new String[][]{{"com.quavilor.data.DatabaseHelper", "instance"},
                    {"com.quavilor.util.DBUtil", "juniorPreferences"}, {"com.quavilor.util.DBUtil", "databaseHelper"}}) {
                Field f = Class.forName(field[0]).getDeclaredField(field[1]);
                f.setAccessible(true);
                f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        JuniorBaseActivity.clearData();
        JuniorBaseActivity.isKillApp = false;
    }

    /** From the launcher through registration, OTP, profile selection and account set-up to the home screen. */
    public static Activity signIn(String phone) throws Exception {
        Activity initial = start(launcherIntent());
        Activity loading = start(nextStarted(initial));
        loading.findViewById(R.id.start).performClick();
        Activity registration = start(awaitStarted(loading, WAIT));
        ((EditText) registration.findViewById(R.id.register_Text)).setText(phone);
        registration.findViewById(R.id.login).performClick();
        Intent otpIntent = awaitStarted(registration, WAIT);
        assertEquals(JuniorOTPActivity.class.getName(), otpIntent.getComponent().getClassName());
        Activity otpScreen = awaitOtpSent(otpIntent);
        ((EditText) otpScreen.findViewById(R.id.otp)).setText(storedOtp(phone));
        otpScreen.findViewById(R.id.login).performClick();

        Activity selection = start(nextStarted(otpScreen));
        assertTrue(selection instanceof JuniorProfileSelectionActivity);
        Intent infoIntent = awaitStarted(selection, WAIT);
        assertNotNull(infoIntent);
        Activity info = start(infoIntent);
        assertTrue(info instanceof JuniorInformationActivity);
        assertTrue(idleUntil(() -> info.findViewById(R.id.info_ok).isShown(), WAIT));
        assertTrue(String.join("|", texts(info)).contains("VOILA!"));
        info.findViewById(R.id.info_ok).performClick();

        Intent homeIntent = nextStarted(info);
        assertEquals(JuniorHomepageActivity.class.getName(), homeIntent.getComponent().getClassName());
        assertTrue(homeIntent.getBooleanExtra("IsFirstTime", false));
        Activity home = start(homeIntent);
        assertEquals(phone, JuniorBaseActivity.juniorPreferences.getProfilePhoneNumber());
        signInPopUp = awaitPopUp(home);
        return home;
    }

    /**
     * The pop-up (an activity) that a screen started as it started, once the work it queued has run, or null.
     * AsyncTask.execute runs tasks one after the other: a task queued after theirs runs when they have.
     */
    public static Intent awaitPopUp(Activity screen) throws InterruptedException {
        boolean[] done = {false};
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... nothing) {
                return null;
            }

            @Override
            protected void onPostExecute(Void nothing) {
                done[0] = true;
            }
        }.execute();
        assertTrue(idleUntil(() -> done[0], WAIT));
        return nextStarted(screen);
    }

    /** Starts the OTP screen and waits until it says the OTP was sent. */
    public static Activity awaitOtpSent(Intent intent) throws Exception {
        ShadowToast.reset();
        Activity otpScreen = start(intent);
        assertTrue(idleUntil(() -> "OTP is successfully sent".equals(ShadowToast.getTextOfLatestToast()), WAIT));
        return otpScreen;
    }

    /** The newest OTP of the phone number, read from the server with the master key. */
    public static String storedOtp(String phone) throws Exception {
        JSONArray results = api("GET", "classes/OTP?order=-createdAt&limit=1&where=" + where("phoneNumber", phone), null)
                .getJSONArray("results");
        return results.length() == 0 ? null : results.getJSONObject(0).getString("code");
    }

    /** A URL-encoded where clause {key: value} for the REST API. */
    public static String where(String key, String value) throws Exception {
        return URLEncoder.encode(new JSONObject().put(key, value).toString(), "UTF-8");
    }

    /** The objectId of the first row of the class whose key has that value. */
    public static String objectId(String cls, String key, String value) throws Exception {
        return api("GET", "classes/" + cls + "?where=" + where(key, value), null).getJSONArray("results").getJSONObject(0).getString("objectId");
    }

    /** A REST call to the server with the master key. */
    public static JSONObject api(String method, String path, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(setting("com.parse.SERVER_URL") + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-Parse-Application-Id", setting("com.parse.APPLICATION_ID"));
        connection.setRequestProperty("X-Parse-Master-Key", System.getenv().getOrDefault("PARSE_MASTER_KEY", "juniorMasterKey"));
        if (body != null) {
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The intent that the launcher sends. */
    public static Intent launcherIntent() {
        return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
    }

    /**
     * Starts the activity that the intent resolves to (as Android does) and runs the main looper; like Android, the
     * screen gets a copy of the intent's extras, not the caller's objects.
     */
    public static Activity start(Intent intent) throws ClassNotFoundException {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        intent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        ActivityInfo info = app().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo;
        String name = info.targetActivity != null ? info.targetActivity : info.name;
        Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        started.add(controller);
        idle();
        return controller.get();
    }

    /** Ends every activity started here (their timers and players stop with them). */
    public static void stopAll() {
        for (ActivityController<? extends Activity> controller : started)
            controller.pause().stop().destroy();
        started.clear();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds (callbacks from the server arrive on it); false on timeout.
     * The looper's clock goes on with real time, so delayed posts (a splash screen's hold, timers) run when due.
     */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            idle();
            if (condition.getAsBoolean())
                return true;
            if (System.currentTimeMillis() > end)
                return false;
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** A finger's tap at the middle of the view, given to its window: the view on top there takes it. */
    public static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The next activity that this one started (removed from the queue), or null. */
    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits for the activity to start another one. */
    public static Intent awaitStarted(Activity activity, long timeoutMillis) throws InterruptedException {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = nextStarted(activity)) != null, timeoutMillis);
        return next[0];
    }

    /** The texts on screen, top to bottom; an empty field shows its hint in brackets. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The content of the pop-up window shown last (a menu, a pop-up dialog). */
    public static View latestPopUp() {
        return shadowOf(app()).getLatestPopupWindow().getContentView();
    }

    /** The texts shown in a view (a dialog's or pop-up's too), top to bottom. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown())
            return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0)
                texts.add(text.getText().toString());
            else if (view instanceof EditText && text.getHint() != null)
                texts.add("[" + text.getHint() + "]");
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }

    /** The first view under root (root too, depth first) that matches, or null. */
    public static View find(View root, Predicate<View> match) {
        if (match.test(root))
            return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), match);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Draws the activity's window into a PNG file (needs GraphicsMode NATIVE). */
    public static File screenshot(Activity activity, File out) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        return out;
    }

    /** A setting of the manifest's meta-data, e.g. com.parse.SERVER_URL. */
    public static String setting(String name) throws PackageManager.NameNotFoundException {
        return app().getPackageManager().getApplicationInfo(app().getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getString(name);
    }

    /** Hands a finished screen's result back to the screen that started it. */
    public static void returnResult(Activity caller, Intent request, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        AppHost.idle();
    }

    /** Clicks the list's row that shows the text. */
    public static void pick(ListView list, String text) {
        View row = row(list, text);
        if (row == null)
            throw new AssertionError(text + " not in " + AppHost.texts(list));
        list.performItemClick(row, list.getPositionForView(row), 0);
        AppHost.idle();
    }

    /** The row of the list that shows the text, scrolled into view; null if none does. */
    public static View row(ListView list, String text) {
        for (int position = 0; list.getAdapter() != null && position < list.getAdapter().getCount(); position++) {
            list.setSelection(position);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));     // the next frame scrolls there
            // in touch mode the selection may leave the list where it was: it is scrolled there as a finger would
            for (int step = 0; step < 100 && position > list.getLastVisiblePosition() && list.canScrollList(1); step++)
                list.scrollListBy(list.getHeight() / 2 + 1);
            for (int step = 0; step < 100 && position < list.getFirstVisiblePosition() && list.canScrollList(-1); step++)
                list.scrollListBy(-(list.getHeight() / 2 + 1));
            View row = list.getChildAt(position - list.getFirstVisiblePosition());
            if (row != null && String.join("|", AppHost.texts(row)).contains(text))
                return row;
        }
        return null;
    }

    /** The options menu of the screen's action bar, whose overflow button opens it. */
    public static Menu optionsMenu(Activity activity) {
        Toolbar bar = (Toolbar) find(activity.getWindow().getDecorView(), view -> view instanceof Toolbar);
        assertNotNull("no action bar", bar);
        return bar.getMenu();
    }

    /** The titles of the screen's options menu that are shown, a submenu's under its item's title ("Compose/Text"). */
    public static List<String> menuTitles(Activity activity) {
        List<String> titles = new ArrayList<>();
        menuTitles(optionsMenu(activity), "", titles);
        return titles;
    }

    private static void menuTitles(Menu menu, String prefix, List<String> titles) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (!item.isVisible())
                continue;
            if (item.hasSubMenu())
                menuTitles(item.getSubMenu(), prefix + item.getTitle() + "/", titles);
            else
                titles.add(prefix + item.getTitle());
        }
    }

    /** Taps the options menu's item of that title ("Compose/Text" in a submenu), as a user does. */
    public static void tapMenu(Activity activity, String title) {
        Menu menu = optionsMenu(activity);
        for (String part : title.split("/")) {
            MenuItem found = null;
            for (int i = 0; i < menu.size() && found == null; i++)
                if (menu.getItem(i).isVisible() && part.contentEquals(menu.getItem(i).getTitle()))
                    found = menu.getItem(i);
            if (found == null)
                throw new AssertionError(title + " not in " + menuTitles(activity));
            if (found.hasSubMenu()) {
                menu = found.getSubMenu();
            } else {
                assertTrue(menu.performIdentifierAction(found.getItemId(), 0));
                idle();
            }
        }
    }

    /** Builds the screen anew from its saved state, as Android does on rotation; returns the new screen. */
    public static Activity recreate(Activity activity) {
        for (ActivityController<? extends Activity> controller : started)
            if (controller.get() == activity) {
                controller.recreate();
                idle();
                return controller.get();
            }
        throw new AssertionError(activity + " was not started here");
    }

    /** Brings a started screen back to the front (it pauses and resumes), as when a screen it started finishes. */
    public static void resume(Activity activity) {
        for (ActivityController<? extends Activity> controller : started)
            if (controller.get() == activity)
                controller.pause().resume();
        idle();
    }
}
