package com.bravadex.ipanosdk.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the NVT_/IPANO2T- camera at http://192.168.1.254. It answers the command URLs
 * (/?custom=1&cmd=N[&par=N]) with the camera's XML reply, reports its newest .JPG on a shoot and
 * serves the files of its folder: /Novatek/Photo/NAME, /calibration_2cam.xml and /CAMERA.XML; a
 * missing file is answered with 404, a missing photo with a short page.
 */
public class CameraStandIn extends HttpStandIn {
    private final File folder;
    /** The query of each command received, in order. */
    public final List<String> commands = Collections.synchronizedList(new ArrayList<>());
    /** Commands answered with Status 1 instead of 0. */
    public final Set<String> failing = Collections.synchronizedSet(new HashSet<>());
    /** Commands answered with HTTP status 500. */
    public final Set<String> broken = Collections.synchronizedSet(new HashSet<>());

    public CameraStandIn(File folder) throws IOException {
        this.folder = folder;
    }

    @Override
    protected void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/")) {
            String query = exchange.getRequestURI().getRawQuery();
            commands.add(query);
            String cmd = params(query).get("cmd");
            if (broken.contains(cmd)) {
                reply(exchange, 500, new byte[0]);
                return;
            }
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function>\n<Cmd>")
                    .append(cmd).append("</Cmd>\n<Status>").append(failing.contains(cmd) ? 1 : 0).append("</Status>\n");
            if (cmd.equals("1001")) {
                String name = newestPhoto();
                xml.append("<File>\n<NAME>").append(name).append("</NAME>\n<FPATH>A:\\Novatek\\Photo\\")
                        .append(name).append("</FPATH></File>\n<FREEPICNUM>").append(folder.list().length)
                        .append("</FREEPICNUM>\n");
            }
            reply(exchange, 200, xml.append("</Function>\n").toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        File file = new File(folder, path.substring(path.lastIndexOf('/') + 1));
        boolean photo = path.startsWith("/Novatek/Photo/");
        if (file.isFile() && (photo || path.equals("/calibration_2cam.xml") || path.equals("/CAMERA.XML"))) {
            reply(exchange, 200, Files.readAllBytes(file.toPath()));
        } else if (photo) {
            // The camera answers a missing photo with a short page, not with an error status.
            reply(exchange, 200, "<html>no such file</html>".getBytes(StandardCharsets.UTF_8));
        } else {
            reply(exchange, 404, new byte[0]);
        }
    }

    private String newestPhoto() {
        File newest = null;
        for (File f : folder.listFiles()) {
            if (f.getName().endsWith(".JPG") && (newest == null || f.lastModified() > newest.lastModified())) {
                newest = f;
            }
        }
        return newest == null ? "" : newest.getName();
    }
}
