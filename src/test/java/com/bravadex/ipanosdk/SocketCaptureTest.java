/*
 * With the phone on STI2_cam, ScanManager follows the path that talks to a DeviceStandIn object.
 * Across these tests it reports handle_start_ok and handle_stitch_ok, saves the served picture as
 * out_pant.jpg, and splits it into six S by S JPEG faces. setUp builds that picture in memory.
 * Each test then checks the event order, the files and the cfov taken from an orientation heading,
 * or checks that a failing step is reported once, on the main thread, and does not block the next
 * scan.
 */
package com.bravadex.ipanosdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.bravadex.ipanosdk.manager.ScanManager;
import com.bravadex.ipanosdk.stubs.DeviceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SocketCaptureTest {
    /**
     * This is the side of each face in pixels, so the whole picture is 32 by 192.
     */
    private static final int S = 32;
    /**
     * The colours are in top-to-bottom order and match the faces negx, negy, negz, posx, posy and
     * posz.
     */
    private static final int[] FACES = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA};
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();
    private final Recorder recorder = new Recorder();
    private ScanManager scan;
    private String target;
    private byte[] picture;

    @Before
    public void setUp() throws Exception {
        Recorder.joinWifi("STI2_cam");
        scan = new ScanManager(context);
        scan.setScanListener(recorder);
        target = tmp.newFolder("pano").getPath();
        // Six faces stacked top to bottom, each with a black mark in its top-left corner.
        Bitmap six = Bitmap.createBitmap(S, 6 * S, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(six);
        Paint paint = new Paint();
        for (int i = 0; i < 6; i++) {
            paint.setColor(FACES[i]);
            canvas.drawRect(0, i * S, S, (i + 1) * S, paint);
            paint.setColor(Color.BLACK);
            canvas.drawRect(0, i * S, 8, i * S + 8, paint);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        six.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The bytes are PNG, which is lossless, and out_pant.jpg is later compared to them
        // exactly, so the SDK must store what it received unchanged.
        picture = png.toByteArray();
    }

    @After
    public void tearDown() {
        // This static flag would otherwise carry into other tests in the same JVM.
        ScanManager.isTime_sensor = false;
    }

    /** Checks a face's colour and where its black mark ended up (x, y of the mark's centre). */
    private void assertFace(String name, int color, int markX, int markY) {
        Bitmap face = BitmapFactory.decodeFile(target + File.separator + name + ".jpg");
        assertEquals(name, S, face.getWidth());
        assertEquals(name, S, face.getHeight());
        // The colour is read at the face's centre, and each channel allows 16 units of JPEG loss.
        assertEquals(name, Color.red(color), Color.red(face.getPixel(S / 2, S / 2)), 16);
        assertEquals(name, Color.green(color), Color.green(face.getPixel(S / 2, S / 2)), 16);
        assertEquals(name, Color.blue(color), Color.blue(face.getPixel(S / 2, S / 2)), 16);
        // Red plus green at the given point must be within 32 of black.
        assertEquals(name + " mark", 0, Color.red(face.getPixel(markX, markY)) + Color.green(face.getPixel(markX, markY)), 32);
    }

    @Test
    public void scanStitchesAndSplitsTheSixFacesWithTheHeading() throws Exception {
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensors).addSensor(orientation);
        // Registering puts the SDK's listener on the SensorManager, so the shadow's events reach
        // it.
        scan.registerMysensor();
        try (DeviceStandIn device = new DeviceStandIn(picture)) {
            scan.scan(target, "mark");
            // The heading is sent only after handle_scan_ok, and the finish that follows reports
            // 60.0.
            recorder.await("handle_scan_ok");
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(orientation).setValues(new float[]{300, 0, 0}).build());
            recorder.await("handle_scan_finish:60.0");
        }
        assertEquals(Arrays.asList("handle_start", "handle_scan_init", "handle_start_ok", "handle_scan_ok",
                "handle_stitch_ok", "handle_scan_finish:60.0"), recorder.events);
        assertArrayEquals(picture, Files.readAllBytes(new File(target, "out_pant.jpg").toPath()));
        assertFace("negx", FACES[0], 4, 4);
        // The negy mark must end at the top-right corner and the posy mark at the bottom-left. The
        // other four faces keep it at the top left.
        assertFace("negy", FACES[1], S - 4, 4);
        assertFace("negz", FACES[2], 4, 4);
        assertFace("posx", FACES[3], 4, 4);
        assertFace("posy", FACES[4], 4, S - 4);
        assertFace("posz", FACES[5], 4, 4);

        // After unregistering, the heading of 10 never reaches the listener, so cfov stays 60.
        scan.unregisterMysensor();
        ScanManager.isTime_sensor = true;
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(orientation).setValues(new float[]{10, 0, 0}).build());
        assertEquals(60f, scan.mSensorListener.getCfov(), 0f);
    }

    @Test
    public void wrongRepliesAndNoDeviceFailTheStepThenANewScanRuns() throws Exception {
        // With no DeviceStandIn open, the scan reports 0.
        scan.scan(target, "mark");
        recorder.await("handleFailed:0");
        try (DeviceStandIn device = new DeviceStandIn(picture)) {
            for (int step = 0; step < 3; step++) {
                // Each wrongStep from 0 to 2 makes the scan report that same number.
                device.wrongStep = step;
                scan.scan(target, "mark");
                recorder.await("handleFailed:" + step);
            }
            // A value of -1 lets the whole scan finish, showing that the earlier failures left
            // nothing blocked. No sensor is registered, so cfov is 0.0.
            device.wrongStep = -1;
            scan.scan(target, "mark");
            recorder.await("handle_scan_finish:0.0");
        }
    }

    @Test
    public void failedDownloadOrSplitIsReportedOnceOnTheMainThread() throws Exception {
        // This is the expected history up to the stitch, shared by both failure cases.
        String stitched = "[handle_start, handle_scan_init, handle_start_ok, handle_scan_ok, handle_stitch_ok, ";
        // If the device serves no picture, the scan reports 3.
        try (DeviceStandIn device = new DeviceStandIn(null)) {
            scan.scan(target, "mark");
            assertEquals("handleFailed:3", recorder.await("handleFailed:3"));
            // A target that can't be made: the failure is reported and nothing is downloaded.
            recorder.events.clear();
            // The target sits under a plain file, so its folders cannot be created.
            scan.scan(tmp.newFile("blocked").getPath() + File.separator + "pano", "mark");
            recorder.await("handleFailed:3");
            recorder.settle();
            // Comparing the whole list proves there is exactly one report of 3, with no
            // main-thread suffix.
            assertEquals(stitched + "handleFailed:3]", recorder.events.toString());
        }
        // Three bytes that no image decoder accepts lead to a single report of 4.
        try (DeviceStandIn device = new DeviceStandIn(new byte[]{1, 2, 3})) {
            recorder.events.clear();
            scan.scan(target, "mark");
            recorder.await("handleFailed:4");
            recorder.settle();
            assertEquals(stitched + "handleFailed:4]", recorder.events.toString());
        }
    }
}
