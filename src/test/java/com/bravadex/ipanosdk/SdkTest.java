/*
 * Checks smaller SDK pieces under Robolectric. These are: MainActivity start-up,
 * Ipano3Manager.init copying the common.xml asset into files/map, hhmmss shifting, the candidate
 * URLs for a picture's partner, SHA-1 hex, viewer JSON built by PanoUrlUtils, and
 * MySensorEventListener keeping one cfov per request.
 */
package com.bravadex.ipanosdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.hardware.Sensor;

import com.bravadex.ipanosdk.api.camera.Ipano3Api;
import com.bravadex.ipanosdk.manager.Ipano3Manager;
import com.bravadex.ipanosdk.manager.ScanManager;
import com.bravadex.ipanosdk.utils.PanoUrlUtils;
import com.bravadex.ipanosdk.utils.SHA1Helper;
import com.bravadex.ipanosdk.utils.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SdkTest {

    @Test
    public void mainActivityStarts() {
        // setup runs the activity through create, start and resume.
        assertNotNull(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    @Test
    public void initCopiesCommonXmlAndCompletesBaseMap() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Recorder recorder = new Recorder();
        Ipano3Manager manager = new Ipano3Manager(context);
        manager.setCalcListener(recorder);
        manager.init();
        recorder.await("OnComplete");
        byte[] asset = context.getAssets().open("common.xml").readAllBytes();
        // The copy must match the asset byte for byte.
        assertArrayEquals(asset, Files.readAllBytes(new File(context.getFilesDir(), "map/common.xml").toPath()));
    }

    @Test
    public void timeprocessCarriesAndWraps() {
        // The cases cover a seconds carry, a carry into the hour, a wrap past midnight, and two
        // backward shifts, one of them below 000000.
        assertEquals("123500", StringUtils.timeprocess("123459", 1));
        assertEquals("130001", StringUtils.timeprocess("125959", 2));
        assertEquals("000001", StringUtils.timeprocess("235959", 2));
        assertEquals("125959", StringUtils.timeprocess("130000", -1));
        assertEquals("235958", StringUtils.timeprocess("000000", -2));
    }

    @Test
    public void allImgUrlListsThePartnerCandidates() {
        String p = Ipano3Api.PIC_URL_PREFIX;
        // For an A picture at 235959, the list is the name itself, the B picture of the same
        // second, and then B pictures of the following seconds, wrapping to 000000 and 000001.
        assertEquals(Arrays.asList(p + "2020_235959A.JPG", p + "2020_235959B.JPG", p + "2020_000000B.JPG",
                p + "2020_000001B.JPG"), Ipano3Api.getAllImgUrl("2020_235959A.JPG"));
        // For a B picture, the search runs the other way: the same-second A picture, then A
        // pictures of earlier seconds.
        assertEquals(Arrays.asList(p + "2020_120000B.JPG", p + "2020_120000A.JPG", p + "2020_115959A.JPG",
                p + "2020_115958A.JPG"), Ipano3Api.getAllImgUrl("2020_120000B.JPG"));
    }

    @Test
    public void sha1IsLowercaseHex() {
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", SHA1Helper.encryptToSHA("abc"));
    }

    @Test
    public void panoUrlsAreViewerJson() {
        assertEquals("{\"dpi\":\"320\",\"romaing\":[{\"name\":\"hall\",\"img_url\":\"file:///sd/a.jpg\"}]}",
                PanoUrlUtils.getPanoSingleUrl("/sd/a.jpg", "hall", "320"));
        // LinkedHashMap keeps insertion order, and the expected text lists hall before room.
        Map<String, String> data = new LinkedHashMap<>();
        data.put("/sd/a.jpg", "hall");
        data.put("/sd/b.jpg", "room");
        assertEquals("{\"dpi\":\"160\",\"romaing\":[{\"name\":\"hall\",\"img_url\":\"file:///sd/a.jpg\"},"
                + "{\"name\":\"room\",\"img_url\":\"file:///sd/b.jpg\"}]}", PanoUrlUtils.getPanoGroupUrl(data, "160"));
    }

    @Test
    public void cfovIsStoredOncePerRequest() {
        MySensorEventListener listener = new MySensorEventListener();
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        listener.setCfovParams(1);
        // The static flag is set here and is not reset by this test.
        ScanManager.isTime_sensor = true;
        listener.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[]{300, 0, 0}).build());
        // The second heading leaves cfov at the value stored for the first one.
        listener.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[]{10, 0, 0}).build());
        assertEquals(60f, listener.getCfov(), 0f);
    }
}
