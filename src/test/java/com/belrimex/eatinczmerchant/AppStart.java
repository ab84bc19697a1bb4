package com.belrimex.eatinczmerchant;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (README): runs the stand-in server, launches StartActivity as the launcher does and prints each
 * screen reached with its texts: a fresh install, then a saved login of a role "0" shop and of a role "1" shop.
 * Run it with: mvn -q test -Dtest=AppStart
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        Activity guide = launchAndFollow();
        show(guide);
        guide.findViewById(R.id.bt_guide).performClick();
        show(follow(guide));

        login(ROLE0_PHONE);
        show(launchAndFollow());
        login(ROLE1_PHONE);
        show(launchAndFollow());
    }

    /** Launches the app as the launcher does, prints the start screen and opens the screen it leads to. */
    private Activity launchAndFollow() throws Exception {
        Activity start = launch(new Intent());
        show(start);
        return follow(start);
    }

    private void show(Activity a) throws InterruptedException {
        // let the screen's first requests answer before reading it
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("== " + a.getClass().getSimpleName() + ": " + visibleTexts(a.getWindow().getDecorView()));
    }
}
