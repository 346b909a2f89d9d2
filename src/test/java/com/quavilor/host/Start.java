package com.quavilor.host;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * Starts the app in its host, Robolectric, as Android would: by the launcher intent, or by
 * -Dactivity=Class (short names are looked up in com.quavilor.activity) with -Dextras=key=value,...
 * (true/false become booleans; key:int=5 and key:long=5 give numbers). With -Dsignin=PHONE it first signs in through the real screens (launcher,
 * registration, OTP, profile, account set-up) to the home screen, as a user would. Follows the app's screens that the screen on top starts (a screen that finishes and starts another, a pop-up), runs the main
 * looper for -Dwait milliseconds (default 3000), saves target/screens/Name.png and prints the texts shown. With
 * -Dmenu=Title,... it prints the screen's options menu and taps each item in turn, as a user does, showing the screen that it opens.
 * Run by ./start.sh.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        String phone = System.getProperty("signin", "");
        Activity home = null;
        if (!phone.isEmpty()) {
            AppHost.fresh();
            home = AppHost.signIn(phone);
            System.out.println("signed in as " + phone);
        }
        String name = System.getProperty("activity", "");
        Intent intent = null;
        if (name.isEmpty() && home != null) {
            // the home screen that the sign-in reached
        } else if (name.isEmpty()) {
            intent = AppHost.launcherIntent();
        } else {
            intent = new Intent().setClassName(AppHost.app(), name.contains(".") ? name : "com.quavilor.activity." + name);
        }
        for (String pair : intent == null ? new String[0] : System.getProperty("extras", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq < 0)
                continue;
            String key = pair.substring(0, eq), value = pair.substring(eq + 1);
            if (key.endsWith(":int"))
                intent.putExtra(key.substring(0, key.length() - 4), Integer.parseInt(value));
            else if (key.endsWith(":long"))
                intent.putExtra(key.substring(0, key.length() - 5), Long.parseLong(value));
            else if (value.equals("true") || value.equals("false"))
                intent.putExtra(key, Boolean.parseBoolean(value));
            else
                intent.putExtra(key, value);
        }
        Activity first = intent == null ? home : AppHost.start(intent);
        String menu = System.getProperty("menu", "");
        if (menu.isEmpty()) {
            show(intent == null && AppHost.signInPopUp != null ? AppHost.start(AppHost.signInPopUp) : first);    // the home's pop-up
            return;
        }
        System.out.println("menu: " + AppHost.menuTitles(first));
        for (String title : menu.split(",")) {
            while (AppHost.nextStarted(first) != null);       // what the screens before started
            AppHost.tapMenu(first, title);
            Intent opened = AppHost.nextStarted(first);
            if (opened == null)         // an item that opens no screen: a kid chosen
                continue;
            show(AppHost.start(opened));
            AppHost.resume(first);
        }
    }

    /**
     * Runs the main looper for -Dwait ms, following the app's screens that the screen on top starts (a screen that
     * finishes and starts another, a pop-up); saves and prints the last.
     */
    private static void show(Activity started) throws Exception {
        Activity[] shown = {started};
        AppHost.idleUntil(() -> {
            Intent next;
            try {
                while ((next = AppHost.nextStarted(shown[0])) != null)
                    if (AppHost.app().getPackageManager().resolveActivity(next, 0) != null)
                        shown[0] = AppHost.start(next);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            return false;
        }, Long.getLong("wait", 3000));
        Activity activity = shown[0];

        File png = AppHost.screenshot(activity, new File("target/screens/" + activity.getClass().getSimpleName() + ".png"));
        System.out.println("screen: " + activity.getClass().getName() + " -> " + png.getPath());
        for (String text : AppHost.texts(activity))
            System.out.println("  " + text);
        if (ShadowToast.getTextOfLatestToast() != null)
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
    }
}
