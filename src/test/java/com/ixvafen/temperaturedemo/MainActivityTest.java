/*
 * Drives MainActivity and TTLReceiveBase against a Python script that plays the temperature module
 * behind a device link named ttyS4. startModule launches the script and waits for that link. start
 * then points SerialPort at the link's folder through the serialport.dir property and builds the
 * activity. shownAfter gives the polling thread time before flushing the main looper and reading
 * tv_info. The script's standard output goes to a file whose line count, from answered, shows
 * whether polling goes on. tearDown clears the property and kills the script after every test.
 */
package com.ixvafen.temperaturedemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Script process of the current test; null until startModule runs, and killed in tearDown.
     */
    private Process module;
    /**
     * File that receives the script's standard output; answered counts its lines.
     */
    private File answers;

    /** Starts the module stand-in linked at target/NAME/ttyS4 and returns that folder. */
    private String startModule(String name, String... readings) throws Exception {
        File link = new File("target/" + name, "ttyS4");
        // Deleting a leftover link from an earlier run lets the wait below see only the new
        // script's link.
        link.delete();
        answers = new File("target/" + name + ".out");
        List<String> command = new ArrayList<>(List.of("python3", "stubs/temperature_module.py", link.getPath()));
        command.addAll(Arrays.asList(readings));
        module = new ProcessBuilder(command).redirectOutput(answers).start();
        // Polls up to 100 times at 50 ms, about 5 s in all; if the link never appears the test
        // carries on and the open fails later.
        for (int i = 0; i < 100 && !link.exists(); i++) {
            Thread.sleep(50);
        }
        // Returns target/NAME, the folder that start hands on as serialport.dir.
        return link.getParent();
    }

    private ActivityController<MainActivity> start(String dir) {
        // SerialPort then opens <dir>/ttyS4 in place of the device path the app asks for.
        System.setProperty("serialport.dir", dir);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private String shownAfter(ActivityController<MainActivity> activity, long millis) throws Exception {
        // The sleep lets the reading thread poll; idling the main looper then runs the view
        // updates it posted.
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) activity.get().findViewById(R.id.tv_info)).getText().toString();
    }

    private long answered() throws IOException {
        return Files.readAllLines(answers.toPath()).size();
    }

    @After
    public void tearDown() {
        System.clearProperty("serialport.dir");
        if (module != null) {
            // A forcible kill also ends a script that a test halted with SIGSTOP.
            module.destroyForcibly();
        }
    }

    @Test
    public void startConnectsAndShowsLiveReading() throws Exception {
        ActivityController<MainActivity> activity = start(startModule("dev-live", "36.50", "37.25"));
        assertEquals("测温模块连接成功", ShadowToast.getTextOfLatestToast());
        // After 1 s the later of the two readings is shown, so the view keeps updating past the
        // first reply.
        assertEquals("37.25", shownAfter(activity, 1000));
        activity.destroy();
    }

    @Test
    public void startFailsWithoutModuleOrReading() throws Exception {
        // One folder has no ttyS4 at all and the other holds a module answering 0; both must count
        // as failure and leave tv_info empty.
        for (String dir : new String[]{"target/dev-none", startModule("dev-zero", "0")}) {
            ActivityController<MainActivity> activity = start(dir);
            assertEquals("测温模块连接失败", ShadowToast.getTextOfLatestToast());
            assertEquals("", shownAfter(activity, 400));
            activity.destroy();
        }
    }

    @Test
    public void destroyStopsPolling() throws Exception {
        ActivityController<MainActivity> activity = start(startModule("dev-close", "36.50"));
        Thread.sleep(500);
        activity.destroy();
        // The 300 ms lets a query already under way finish before counting; the count must then
        // hold for another 600 ms.
        Thread.sleep(300);
        long answered = answered();
        Thread.sleep(600);
        // More than one answer within 500 ms shows polling ran repeatedly before destroy.
        assertTrue(answered > 1);
        assertEquals(answered, answered());
    }

    @Test
    public void destroyDuringQueryWaitsForIt() throws Exception {
        List<Throwable> crashes = new Vector<>();
        // Exceptions thrown on the polling thread during destroy are collected here instead of
        // going unseen.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        ActivityController<MainActivity> activity = start(startModule("dev-busy", "36.50"));
        // A stopped module leaves the next query waiting up to 1000 ms for its reply.
        new ProcessBuilder("kill", "-STOP", "" + module.pid()).start().waitFor();
        // By now a query is waiting on the halted module, so destroy runs while that wait is still
        // open.
        Thread.sleep(400);
        activity.destroy();
        Thread.sleep(100);
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertEquals(List.of(), crashes);
    }

    @Test
    public void openSerialPortOpensChosenPort() throws Exception {
        TTLReceiveBase base = new TTLReceiveBase();
        // The baud rate is accepted but not applied to the link.
        base.setBaudRateAndPort(startModule("dev-port", "36.50") + "/ttyS4", 115200);
        assertTrue(base.openSerialPort());
        InputStream first = base.input;
        // Opening again must close the earlier streams, which is why the old input then throws
        // IOException.
        assertTrue(base.openSerialPort());
        assertThrows(IOException.class, first::available);
        assertTrue(base.isOpened && base.input != null && base.output != null);
        base.close();
    }

    @Test
    public void openSerialPortFailsOnMissingPort() {
        TTLReceiveBase base = new TTLReceiveBase();
        base.setBaudRateAndPort("target/dev-none/ttyS4", 115200);
        // No serialport.dir is set here, so the path is opened as given, and it does not exist.
        assertFalse(base.openSerialPort());
        assertFalse(base.isOpened);
        assertNull(base.input);
        assertNull(base.output);
    }
}
