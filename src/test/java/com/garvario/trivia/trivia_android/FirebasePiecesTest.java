/*
 * Calls Firebase's JSON encoder, heartbeat and user-agent classes directly and checks their
 * output. The encoder is built through its builder; the other two are obtained as components from
 * a ComponentRuntime. The checks cover JSON text, heartbeat codes that depend on dates stored in
 * SharedPreferences, and a user-agent string. Each test builds its own objects, and the test that
 * changes the JVM default time zone restores it.
 */
package com.garvario.trivia.trivia_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;
import com.google.firebase.encoders.DataEncoder;
import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.config.Configurator;
import com.google.firebase.encoders.json.d_2;
import com.google.firebase.heartbeatinfo.HeartBeatInfo;
import com.google.firebase.heartbeatinfo.HeartBeatInfo.HeartBeat;
import com.google.firebase.heartbeatinfo.c_2;
import com.google.firebase.platforminfo.DefaultUserAgentPublisher;
import com.google.firebase.platforminfo.UserAgentPublisher;
import com.google.firebase.platforminfo.e_2;
import com.google.firebase.platforminfo.h_2;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Instant;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import kotlin.KotlinVersion;

/** The Firebase pieces kept in src/main/java/com/google/firebase, called as Firebase's own code calls them. */
public class FirebasePiecesTest extends AppTest {

    /**
     * A plain value class whose boxed and Object fields let the test encode a null field and a
     * value of a type that has no registered encoder.
     */
    static final class Score {
        final String name;
        final Boolean won;
        final Date at;
        final Object extra;

        Score(String name, Boolean won, Date at, Object extra) {
            this.name = name;
            this.won = won;
            this.at = at;
            this.extra = extra;
        }
    }

    @Test
    public void jsonEncoderWritesRegisteredTypesAndRejectsOthers() {
        TimeZone zone = TimeZone.getDefault();
        // Dhaka is six hours ahead of UTC, so a local rendering of the instant below would read
        // 05:06:07 on 5 March. The expected text keeps 23:06:07.089Z on 4 March.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Dhaka")); // dates must still come out in UTC
        try {
            // The registered encoder adds the four fields in this order, which fixes the key order
            // of the expected JSON.
            Configurator config = c -> c.registerEncoder(Score.class, (ObjectEncoder<Score>) (s, out) ->
                    out.add("name", s.name).add("won", s.won).add("at", s.at).add("extra", s.extra));
            Score score = new Score("Ann", true, Date.from(Instant.parse("2021-03-04T23:06:07.089Z")), null);

            DataEncoder encoder = new d_2().g(config).f();
            assertEquals("{\"name\":\"Ann\",\"won\":true,\"at\":\"2021-03-04T23:06:07.089Z\",\"extra\":null}",
                    encoder.encode(score));
            // This encoder is built with one more builder setting, and its expected text has no
            // "extra" key, while the first one writes "extra":null.
            assertEquals("{\"name\":\"Ann\",\"won\":true,\"at\":\"2021-03-04T23:06:07.089Z\"}",
                    new d_2().g(config).h(true).f().encode(score));
            try {
                // Locale has no registered encoder, so encoding ends with an EncodingException
                // that names the type.
                encoder.encode(new Score("Ann", false, null, Locale.US));
                fail("encoded a type without an encoder");
            } catch (EncodingException e) {
                assertEquals("Couldn't find encoder for type java.util.Locale", e.getMessage());
            }
        } finally {
            // Runs even when an assertion fails, so later tests see the original default zone.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void heartBeatCodeFollowsStoredDates() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences stored = app.getSharedPreferences("FirebaseAppHeartBeat", Context.MODE_PRIVATE);
        // commit() writes synchronously, so the first call below finds no stored dates.
        stored.edit().clear().commit();
        // Runnable::run makes the runtime execute tasks on the calling thread. The application is
        // registered as the Context component through which the heartbeat code reaches its
        // preferences.
        HeartBeatInfo info = new ComponentRuntime(Runnable::run, Collections.emptyList(),
                Component.of(app, Context.class), c_2.b()).get(HeartBeatInfo.class);

        // Each expected code depends on the calls before it. The same key twice gives COMBINED,
        // then NONE. Another key then gets SDK alone, because the global heartbeat already counts
        // as sent today.
        assertEquals(HeartBeat.COMBINED, info.getHeartBeatCode("fire-iid")); // nothing sent yet
        assertEquals(HeartBeat.NONE, info.getHeartBeatCode("fire-iid")); // both sent today
        assertEquals(HeartBeat.SDK, info.getHeartBeatCode("fire-installations-id"));
        // Moves the global date back 86,400,000 ms, one day, so the global heartbeat is due again
        // while this key's own heartbeat is not.
        stored.edit().putLong("fire-global", System.currentTimeMillis() - 24 * 3600_000L).commit();
        assertEquals(HeartBeat.GLOBAL, info.getHeartBeatCode("fire-iid")); // global last sent yesterday
    }

    @Test
    public void userAgentCarriesLibraryVersions() {
        Application app = RuntimeEnvironment.getApplication();
        // Two library entries are passed besides the publisher's component. The second computes
        // its version from the Context's target SDK, which the test expects to be 30.
        UserAgentPublisher publisher = new ComponentRuntime(Runnable::run, Collections.emptyList(),
                Component.of(app, Context.class), DefaultUserAgentPublisher.component(),
                h_2.a("kotlin", e_2.a()),
                h_2.b("android-target-sdk", c -> String.valueOf(c.getApplicationInfo().targetSdkVersion)))
                .get(UserAgentPublisher.class);

        String agent = publisher.getUserAgent();
        // The agent string is the failure message, so a failing check prints it whole.
        assertTrue(agent, agent.contains("kotlin/" + KotlinVersion.CURRENT));
        assertTrue(agent, agent.contains("android-target-sdk/30"));
    }
}
