/*
 * Drives UploadManager against a ServiceStandIn through one sign-in and upload run. A wrong
 * password must be refused, and the right one yields a token. Uploading two capture folders with
 * that token must deliver every file byte for byte under one group and report that group's key. A
 * forged token is then refused, and once the service is closed a sign-in must fail to connect. One
 * Recorder serves as both listeners, and the test checks its events by awaiting them.
 */
package com.bravadex.ipanosdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bravadex.ipanosdk.bean.ProductionInfo;
import com.bravadex.ipanosdk.bean.SingleInfo;
import com.bravadex.ipanosdk.manager.UploadManager;
import com.bravadex.ipanosdk.stubs.ServiceStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    private static final String[] NAMES = {"Image1.jpg", "Image2.jpg", "calibration_2cam.xml", "camera.xml"};
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Recorder recorder = new Recorder();
    private final UploadManager upload = new UploadManager(RuntimeEnvironment.getApplication());

    /** A capture folder with its four files and its picture. */
    private SingleInfo picture(String name) throws Exception {
        File dir = tmp.newFolder(name);
        // Seeding by the name's hash gives each folder its own bytes, the same on every run, so a
        // file sent under the wrong folder or name would fail the byte comparison below.
        Random random = new Random(name.hashCode());
        for (String file : NAMES) {
            byte[] bytes = new byte[20000];
            random.nextBytes(bytes);
            Files.write(new File(dir, file).toPath(), bytes);
        }
        // The picture holds text naming its folder, so the two pictures differ too.
        Files.write(new File(dir, "pano2.jpg").toPath(), ("pano of " + name).getBytes());
        SingleInfo info = new SingleInfo();
        info.setImageDir(dir.getPath());
        info.setOnetotwo_imageUrl(dir.getPath() + "/pano2.jpg");
        info.setLocation(name);
        return info;
    }

    @Test
    public void signInThenUploadTheGroup() throws Exception {
        upload.setLoginListener(recorder);
        upload.setUploadListener(recorder);
        ProductionInfo info = new ProductionInfo();
        info.city = "Lyon,69";
        info.area = info.district = info.hall = info.room = info.toilet = "1,a";
        info.village = info.houseNumber = info.roomNumber = "3";
        List<SingleInfo> list = Arrays.asList(picture("hall"), picture("kitchen"));
        try (ServiceStandIn service = new ServiceStandIn("ann", "pw1")) {
            upload.login("ann", "bad");
            recorder.await("OnError:wrong username or password");
            upload.login("ann", "pw1");
            String token = recorder.await("OnSuccess:").substring("OnSuccess:".length());

            // Cleared so that the events checked after the upload come only from it.
            recorder.events.clear();
            upload.upload(token, info, list);
            String key = recorder.await("OnSuccess:");
            // The upload sends one request per picture, in list order, and only the last carries
            // islast 1, which is when the service makes the key.
            assertEquals(Arrays.asList("hall 0", "kitchen 1"), service.uploads);
            String uuid = service.keys.keySet().iterator().next();
            assertEquals("OnSuccess:" + service.keys.get(uuid), key);
            assertTrue(recorder.events.contains("OnProgress"));
            // Two pictures, each with four named files plus pano2.jpg: 2 × 5 = 10.
            assertEquals(10, service.files.size());
            for (SingleInfo single : list) {
                for (String file : NAMES) {
                    assertArrayEquals(Files.readAllBytes(new File(single.imageDir, file).toPath()),
                            service.files.get(uuid + "/" + single.location + "/" + file));
                }
                assertArrayEquals(Files.readAllBytes(new File(single.onetotwo_imageUrl).toPath()),
                        service.files.get(uuid + "/" + single.location + "/pano2.jpg"));
            }

            upload.upload("forged", info, list);
            recorder.await("OnError:invalid token");
        }
        // Outside the try the service is closed, so nothing answers and the sign-in must fail to
        // connect.
        upload.login("ann", "pw1");
        recorder.await("OnError:java.net.ConnectException");
    }
}
