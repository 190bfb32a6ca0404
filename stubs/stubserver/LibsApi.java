package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * The stand-in server's endpoints for the libs part (see StubServer); the station picker's and the
 * date picker's endpoints are MeituanApi's:
 * - app packages for the download services (GET /download-*.apk): a small zip naming the request;
 * - images for the image downloader (GET /libs/images/{name}): a PNG whose colour follows the name.
 */
final class LibsApi {

    private LibsApi() {
    }

    static void register(StubServer server) {
        server.route("/download-", LibsApi::apk);
        server.route("/libs/images/", LibsApi::image);
    }

    private static StubServer.Reply apk(StubServer.Request request) throws Exception {
        if (!request.path.endsWith(".apk")) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.txt"));
            zip.write(("package from " + request.path + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return StubServer.Reply.bytes(bytes.toByteArray(), "application/vnd.android.package-archive");
    }

    private static StubServer.Reply image(StubServer.Request request) throws Exception {
        String name = request.path.substring("/libs/images/".length());
        if (name.isEmpty()) {
            return null;
        }
        BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        Color c = new Color(name.hashCode() & 0xFFFFFF);
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 32; y++) {
                img.setRGB(x, y, c.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return StubServer.Reply.bytes(out.toByteArray(), "image/png");
    }
}
