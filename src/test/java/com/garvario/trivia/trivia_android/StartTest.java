/*
 * Runs the launcher under Robolectric, checks that it hands off to the login screen and finishes,
 * then builds that screen from the handed-off intent and prints its visible text views.
 */
package com.garvario.trivia.trivia_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvario.trivia.trivia_android.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The app's start: MainActivity (the launcher) opens the login screen. Also the README's start command. */
public class StartTest extends AppTest {

    @Test
    public void launcherOpensLoginScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = nextStarted(main);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());

        // Building from the captured intent hands LoginActivity any extras MainActivity put in it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        System.out.println("Landed on " + login.getClass().getSimpleName() + ":");
        print(login.getWindow().getDecorView(), "  ");
    }

    private static void print(View v, String indent) {
        // Hidden or gone views are skipped together with all their children.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // The hint appears in parentheses only when one is set.
            String hint = t.getHint() == null ? "" : " (" + t.getHint() + ")";
            System.out.println(indent + v.getClass().getSimpleName() + " \"" + t.getText() + "\"" + hint);
        }
        if (v instanceof ViewGroup) {
            // Children keep the parent's indent, so the printout is a flat list in layout order.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent);
        }
    }
}
