package contentserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

/**
 * Makes what the content server stand-in serves (target/content), for each pack of the shipped
 * catalog: its banner, eight previews and its pack zip, in the form PackParser unpacks and the
 * pack's store reads: PiP effects (type 2) a mask "NN.svg" and front "NN.png" per effect (pack 74:
 * "p-3-mask_NN.svg", "p-3-NN-min.png"), stickers (4) one PNG per id, textures (5) and backgrounds
 * (7) one JPEG per id, fonts (8) a font copied from /usr/share/fonts; and each shipped music
 * track's zip. Plain placeholder art.
 */
public final class ContentFiles {
    public static final File ROOT = new File("target/content");
    private static final String MASK = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
            + "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"500\" height=\"500\" viewBox=\"0 0 500 500\">\n"
            + "  <circle cx=\"250\" cy=\"250\" r=\"%d\" fill=\"#000000\"/>\n</svg>\n";
    private static final Color[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.ORANGE, Color.MAGENTA, Color.CYAN};

    /** Makes the files and serves them on port 80 of this machine (content.example in the hosts file). */
    public static ContentServer serve() throws IOException {
        freshEventBus();
        make();
        return ContentServer.start(ROOT, 80);
    }

    /**
     * A new default EventBus for this test: the old one's main-thread poster stays marked active
     * when Robolectric drops its message at the end of an earlier test, and then delivers nothing.
     */
    public static void freshEventBus() {
        try {
            java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void make() throws IOException {
        JsonObject catalog;
        try (FileReader in = new FileReader("src/main/assets/packs_config/packs_config_en.json")) {
            catalog = JsonParser.parseReader(in).getAsJsonObject();
        }
        for (JsonElement element : catalog.getAsJsonArray("packs")) {
            JsonObject pack = element.getAsJsonObject();
            String sku = pack.get("sku").getAsString();
            int type = pack.get("contentType").getAsInt();
            int count = pack.get("endId").getAsInt() - pack.get("startId").getAsInt() + 1;
            Color color = COLORS[Math.abs(sku.hashCode()) % COLORS.length];
            image(new File(ROOT, "ps_banners/" + sku + ".jpg"), 240, 120, color);
            for (int i = 1; i <= 8; i++) image(new File(ROOT, "previews/" + sku + "/" + i + ".jpg"), 64, 64, COLORS[i % COLORS.length]);

            File zip = new File(ROOT, (type == 8 ? "ps_fonts/" : "ps_packs/") + sku + ".zip");
            zip.getParentFile().mkdirs();
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
                for (int i = 1; i <= count; i++) {
                    Color shape = COLORS[i % COLORS.length];
                    String nn = String.format(Locale.US, "%02d", i);
                    if (type == 2) {
                        boolean pack74 = sku.equals("seffects74");
                        entry(out, pack74 ? "p-3-mask_" + nn + ".svg" : nn + ".svg", String.format(Locale.US, MASK, 120 + 10 * i).getBytes(StandardCharsets.UTF_8));
                        entry(out, pack74 ? "p-3-" + nn + "-min.png" : nn + ".png", png(500, 500, shape, true));
                        if (pack74 && (i == 5 || i == 7 || i == 13)) entry(out, "p-3-" + nn + "-2-min.jpg", jpg(500, 500, shape));
                    } else if (type == 4) {
                        entry(out, nn + ".png", png(128, 128, shape, false));
                    } else if (type == 8) {
                        entry(out, "DejaVuSans.ttf", Files.readAllBytes(Paths.get("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf")));
                    } else {
                        entry(out, nn + ".jpg", jpg(256, 256, shape));
                    }
                }
            }
        }
        makeTracks();
    }

    /** The shipped music tracks (assets/tracks.json): ps_packs/&lt;url&gt;.zip holds the track file. */
    private static void makeTracks() throws IOException {
        JsonObject tracks;
        try (FileReader in = new FileReader("src/main/assets/tracks.json")) {
            tracks = JsonParser.parseReader(in).getAsJsonObject();
        }
        for (JsonElement category : tracks.getAsJsonArray("categories")) {
            for (JsonElement track : category.getAsJsonObject().getAsJsonArray("packs")) {
                String url = track.getAsJsonObject().get("url").getAsString();
                try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(ROOT, "ps_packs/" + url + ".zip")))) {
                    entry(out, url + ".mp3", new byte[1024]);
                }
            }
        }
    }

    private static void entry(ZipOutputStream out, String name, byte[] data) throws IOException {
        out.putNextEntry(new ZipEntry(name));
        out.write(data);
        out.closeEntry();
    }

    /** One solid shape: a ring (a PiP front around its mask) or a disc, on transparency. */
    private static byte[] png(int w, int h, Color color, boolean ring) throws IOException {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        if (ring) {
            g.setStroke(new BasicStroke(w / 12f));
            g.drawOval(w / 8, h / 8, w * 3 / 4, h * 3 / 4);
        } else {
            g.fillOval(w / 8, h / 8, w * 3 / 4, h * 3 / 4);
        }
        g.dispose();
        return encode(image, "png");
    }

    private static byte[] jpg(int w, int h, Color color) throws IOException {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, w, h);
        g.dispose();
        return encode(image, "jpg");
    }

    private static void image(File file, int w, int h, Color color) throws IOException {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(jpg(w, h, color));
        }
    }

    private static byte[] encode(BufferedImage image, String format) throws IOException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        ImageIO.write(image, format, bytes);
        return bytes.toByteArray();
    }
}
