/*
 * Runs the Ipano3 flow under Robolectric against a CameraStandIn object that serves the files in a
 * temporary camera folder and records each command it receives. Each test writes random-byte
 * pictures with chosen modification times, starts a ScanManager scan, an Ipano3Manager capture, an
 * EV setting or a raw Ipano3Api call, and waits on the Recorder for a listener event. It then
 * compares the commands sent, the event order, and the files that arrived in the target folder.
 * setUp always supplies both XML files and puts the phone on NVT_cam1, which the SDK accepts as a
 * camera network.
 */
package com.bravadex.ipanosdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bravadex.ipanosdk.api.camera.Ipano3Api;
import com.bravadex.ipanosdk.api.camera.OnExcuteCmd;
import com.bravadex.ipanosdk.manager.Ipano3Manager;
import com.bravadex.ipanosdk.manager.ScanManager;
import com.bravadex.ipanosdk.stubs.CameraStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class Ipano3CaptureTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();
    private final Recorder recorder = new Recorder();
    private File photos;
    /**
     * The target folder is not created here. The files checked later have to be written there by
     * the SDK.
     */
    private File target;
    private CameraStandIn camera;

    @Before
    public void setUp() throws Exception {
        photos = tmp.newFolder("camera");
        target = new File(tmp.getRoot(), "pano");
        camera = new CameraStandIn(photos);
        photo("calibration_2cam.xml", 300, 0);
        photo("CAMERA.XML", 400, 0);
        // With the phone on HomeNet instead, the capture at the end of
        // cameraErrorsReachHandleFailed stops with OnError:1000.
        Recorder.joinWifi("NVT_cam1");
    }

    @After
    public void tearDown() {
        // This releases the camera object so that each test starts with a new one.
        camera.close();
    }

    /** Writes a file of random bytes into the camera's folder, taken at the given time. */
    private byte[] photo(String name, int size, long time) throws Exception {
        byte[] bytes = new byte[size];
        // Seeding with the name's hashCode gives the same bytes for the same name on every run.
        new Random(name.hashCode()).nextBytes(bytes);
        File file = new File(photos, name);
        Files.write(file.toPath(), bytes);
        // The time argument is a millisecond offset on a fixed base, so a larger value makes a
        // newer file.
        file.setLastModified(1_600_000_000_000L + time);
        return bytes;
    }

    /**
     * This reads a file back from the camera folder, for cases where the expected copy must match
     * its source.
     */
    private byte[] camera(String name) throws Exception {
        return Files.readAllBytes(new File(photos, name).toPath());
    }

    private void assertFile(byte[] expected, String name) throws Exception {
        assertArrayEquals(name, expected, Files.readAllBytes(new File(target, name).toPath()));
    }

    @Test
    public void scanInitsOnceThenCapturesAndStitches() throws Exception {
        byte[] a = photo("2020_0101_123455A.JPG", 5000, 1000);
        byte[] b = photo("2020_0101_123456B.JPG", 6000, 2000);
        ScanManager scan = new ScanManager(context);
        scan.setScanListener(recorder);
        scan.scan(target.getPath(), "mark");
        recorder.await("handle_scan_finish:0.0");
        // Only the first scan on this ScanManager shows init_start and init_ok, and it sends 3001
        // with par=0 before the 1001 command.
        assertEquals(Arrays.asList("handle_start", "init_start", "init_ok", "handle_scan_init", "handle_scan_ok",
                "handle_scan_finish:0.0"), recorder.events);
        assertEquals(Arrays.asList("custom=1&cmd=3001&par=0", "custom=1&cmd=1001"), camera.commands);
        // The A picture becomes Image1.jpg and the B picture becomes Image2.jpg.
        assertFile(a, "Image1.jpg");
        assertFile(b, "Image2.jpg");
        assertFile(camera("calibration_2cam.xml"), "calibration_2cam.xml");
        // CAMERA.XML arrives renamed in lower case.
        assertFile(camera("CAMERA.XML"), "camera.xml");

        // Clearing the list leaves only the second scan's events to compare, which skip the init
        // steps.
        recorder.events.clear();
        scan.scan(target.getPath(), "mark");
        recorder.await("handle_scan_finish:0.0");
        assertEquals(Arrays.asList("handle_start", "handle_scan_init", "handle_scan_ok", "handle_scan_finish:0.0"),
                recorder.events);
    }

    @Test
    public void reportedAPictureTakesTheBOfTheSameSecond() throws Exception {
        // Two B files exist: one from the same second, 235959, and one from 000000, the next
        // second after midnight. Image2 must be the same-second one, in line with the order
        // getAllImgUrl gives.
        byte[] b = photo("2020_0101_235959B.JPG", 6000, 1000);
        photo("2020_0101_000000B.JPG", 7000, 1000);
        // The A file is given the newest modification time.
        byte[] a = photo("2020_0101_235959A.JPG", 5000, 2000);
        Ipano3Manager manager = new Ipano3Manager(context, target.getPath(), 1);
        manager.setCaptureListener(recorder);
        manager.capture();
        recorder.await("OnCombineOk");
        assertFile(a, "Image1.jpg");
        assertFile(b, "Image2.jpg");
    }

    @Test
    public void cameraErrorsReachHandleFailed() throws Exception {
        photo("2020_0101_123456B.JPG", 6000, 0);
        ScanManager scan = new ScanManager(context);
        scan.setScanListener(recorder);
        // While 3001 is in camera.failing, the scan reports 1003.
        camera.failing.add("3001");
        scan.scan(target.getPath(), "mark");
        // await returns the whole recorded text, so assertEquals also proves that the failure
        // arrived on the main thread, with no suffix added.
        assertEquals("handleFailed:1003", recorder.await("handleFailed:1003"));
        camera.failing.clear();
        camera.failing.add("1001");
        scan.scan(target.getPath(), "mark");
        assertEquals("handleFailed:1001", recorder.await("handleFailed:1001"));
        camera.failing.clear();
        scan.scan(target.getPath(), "mark");
        // At this point the folder holds a B picture but no A picture, and the scan reports 1004.
        recorder.await("handleFailed:1004");
        // An HTTP error on the shoot, a missing CAMERA.XML, and no camera at all.
        photo("2020_0101_123456A.JPG", 5000, 0);
        // With 1001 in camera.broken, the scan reports 1002.
        camera.broken.add("1001");
        scan.scan(target.getPath(), "mark");
        recorder.await("handleFailed:1002");
        camera.broken.clear();
        // Without CAMERA.XML, the scan reports 1005.
        new File(photos, "CAMERA.XML").delete();
        scan.scan(target.getPath(), "mark");
        recorder.await("handleFailed:1005");
        camera.close();
        recorder.events.clear();
        scan.scan(target.getPath(), "mark");
        recorder.await("handleFailed:1003");
        // settle lets late callbacks arrive, so the exact list proves that 1003 is reported once
        // and that init does not run again.
        recorder.settle();
        assertEquals(Arrays.asList("handle_start", "handle_scan_init", "handleFailed:1003"), recorder.events);

        Recorder.joinWifi("HomeNet");
        Ipano3Manager manager = new Ipano3Manager(context, target.getPath(), 1);
        manager.setCaptureListener(recorder);
        manager.capture();
        // No await is used here: the error is already recorded when capture returns.
        assertEquals("OnError:1000", recorder.events.get(recorder.events.size() - 1));
    }

    @Test
    public void settingEvSendsTheInvertedLevel() throws Exception {
        Ipano3Manager manager = new Ipano3Manager(context);
        manager.setEvSettingListener(recorder);
        // EV level 3 goes to the camera as par=9.
        manager.settingEV(3);
        recorder.await("OnComplete");
        assertEquals("custom=1&cmd=2005&par=9", camera.commands.get(0));
        camera.failing.add("2005");
        manager.settingEV(3);
        // A failed 2005 reaches the String overload of OnError, with the text "code = 1".
        recorder.await("OnError:code = 1");
    }

    @Test
    public void cameraCallsHandBackTheReply() throws Exception {
        final List<String> replies = new ArrayList<>();
        OnExcuteCmd callBack = new OnExcuteCmd() {
            public void getResmsg(String msg) { replies.add(msg); }
            public void getError(String error) { replies.add("error"); }
        };
        Ipano3Api api = new Ipano3Api();
        // The two numbers become par and str in the query.
        api.sendCommand("3012", 1, 5, callBack);
        assertEquals("custom=1&cmd=3012&par=1&str=5", camera.commands.get(0));
        assertTrue(replies.get(0).contains("<Cmd>3012</Cmd>"));
        camera.broken.add("3012");
        api.sendCommand("3012", 1, 5, callBack);
        // A broken 3012 calls getError once and adds no second reply.
        assertEquals(Arrays.asList(replies.get(0), "error"), replies);
        assertEquals(new String(camera("CAMERA.XML"), StandardCharsets.UTF_8),
                Ipano3Api.getJsonByInternet("http://192.168.1.254/CAMERA.XML"));
        assertNull(Ipano3Api.getJsonByInternet("http://192.168.1.254/nothing"));
    }
}
