/*
 * Part of the stand-in for the app's server (see StandInServer): the files the data names, made at
 * run time. Images (.png/.jpg, any path) are small solid PNGs whose colour comes from the path;
 * downloads (.apk, .jar, .zip) are small zip files naming what they stand for; streams (.m3u8) are
 * HLS playlists of short MPEG-TS segments (.ts) of null packets, live under /live/, ended under /vod/.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Media {
    private Media() {
    }

    static void serve(StandInServer.Request req) throws IOException {
        String path = req.path.toLowerCase(Locale.ROOT);
        if (path.endsWith(".png") || path.endsWith(".jpg") || path.endsWith(".jpeg") || path.endsWith(".gif")) {
            // A .jpg, .jpeg or .gif path is answered with PNG bytes and the image/png type, not
            // with a file in the format its name asks for.
            req.send(200, "image/png", png(req.path, 96, 96));
        } else if (path.endsWith(".m3u8")) {
            req.send(200, "application/vnd.apple.mpegurl", playlist(req.path).getBytes(StandInServer.UTF8));
        } else if (path.endsWith(".ts")) {
            // Every .ts path gets the same 16 null packets, whatever stream or segment number it
            // names, so a player receives no picture or sound to decode.
            req.send(200, "video/mp2t", segment());
        } else {
            byte[] file = download(req.path);
            if (file == null) {
                req.notFound();
            } else {
                req.send(200, path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/java-archive", file);
            }
        }
    }

    /** A small zip for an .apk, .jar or .zip path (the same bytes every time), else null. */
    static byte[] download(String path) {
        String p = path.toLowerCase(Locale.ROOT);
        if (!p.endsWith(".apk") && !p.endsWith(".jar") && !p.endsWith(".zip")) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(bytes);
            ZipEntry entry = new ZipEntry("standin.txt");
            entry.setTime(946684800000L);
            zip.putNextEntry(entry);
            zip.write(("Stand-in download for " + path + "\n").getBytes(StandInServer.UTF8));
            zip.closeEntry();
            zip.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String playlist(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1, path.length() - ".m3u8".length());
        StringBuilder b = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:4\n#EXT-X-MEDIA-SEQUENCE:0\n");
        for (int i = 0; i < 3; i++) {
            b.append("#EXTINF:4.0,\n").append(name).append('-').append(i).append(".ts\n");
        }
        if (path.startsWith("/vod/")) {
            b.append("#EXT-X-ENDLIST\n");
        }
        return b.toString();
    }

    private static byte[] segment() {
        byte[] ts = new byte[188 * 16];
        Arrays.fill(ts, (byte) 0xFF);
        for (int i = 0; i < ts.length; i += 188) {
            ts[i] = 0x47;
            ts[i + 1] = 0x1F;
            ts[i + 2] = (byte) 0xFF;
            ts[i + 3] = 0x10;
        }
        return ts;
    }

    /** A solid PNG with a darker frame, its colour taken from the name. */
    static byte[] png(String name, int width, int height) throws IOException {
        float hue = (name.hashCode() & 0xffff) / 65536f;
        int fill = rgb(hue, 0.55f, 0.85f);
        int frame = rgb(hue, 0.7f, 0.45f);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(raw);
        for (int y = 0; y < height; y++) {
            z.write(0);
            for (int x = 0; x < width; x++) {
                boolean edge = x < 4 || y < 4 || x >= width - 4 || y >= height - 4;
                int c = edge ? frame : fill;
                z.write(c >> 16 & 0xff);
                z.write(c >> 8 & 0xff);
                z.write(c & 0xff);
            }
        }
        z.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(width);
        h.writeInt(height);
        h.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    /** Hue, saturation and brightness (0..1) to 0xRRGGBB. */
    private static int rgb(float hue, float sat, float bright) {
        float h = hue * 6f;
        int sector = (int) h % 6;
        float f = h - (int) h;
        float p = bright * (1 - sat);
        float q = bright * (1 - sat * f);
        float t = bright * (1 - sat * (1 - f));
        float[][] rgb = {{bright, t, p}, {q, bright, p}, {p, bright, t}, {p, q, bright}, {t, p, bright}, {bright, p, q}};
        float[] c = rgb[sector];
        return Math.round(c[0] * 255) << 16 | Math.round(c[1] * 255) << 8 | Math.round(c[2] * 255);
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandInServer.UTF8);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
