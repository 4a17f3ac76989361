/*
 * Stands in for the app's static hosts (images, APK and plugin downloads, videos, web pages): part of the
 * stand-in backend, made in code. Images are small PNGs coloured by their path.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Chooses a body by the last path segment's extension: a PNG coloured from the path's hash for
 * images, a one-entry zip for .apk and .jar, an MP4 header for .mp4, and otherwise an HTML page
 * titled from the file name.
 */
class Files {

    /** clipSeconds: the length of the clip an .mp4 path names. */
    static void serve(HttpExchange ex, String path, String query, int clipSeconds) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "";
        switch (ext) {
            case "png": case "jpg": case "jpeg": case "gif": case "webp": case "bmp":
                StandInServer.send(ex, 200, "image/png", png(160, 90, path.hashCode()));
                break;
            case "apk":
                StandInServer.send(ex, 200, "application/vnd.android.package-archive", apk(name));
                break;
            case "jar":
                StandInServer.send(ex, 200, "application/java-archive", apk(name));
                break;
            case "mp4":
                StandInServer.send(ex, 200, "video/mp4", mp4(clipSeconds * 1000));
                break;
            default:
                StandInServer.send(ex, 200, "text/html; charset=utf-8", html(path, query).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A solid colour from the seed with a darker band along the bottom. */
    static byte[] png(int w, int h, int seed) throws IOException {
        int r = 80 + (seed & 0x7f), g = 80 + ((seed >> 8) & 0x7f), b = 80 + ((seed >> 16) & 0x7f);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            int k = y < h * 3 / 4 ? 1 : 2;
            for (int x = 0; x < w; x++) {
                raw.write(r / k);
                raw.write(g / k);
                raw.write(b / k);
            }
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(idat);
        z.write(raw.toByteArray());
        z.close();
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(head);
        d.writeInt(w);
        d.writeInt(h);
        d.write(new byte[]{8, 2, 0, 0, 0});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", head.toByteArray());
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }

    /** The head of an MP4 file: ftyp, then moov with an mvhd giving the clip's length in ms. */
    static byte[] mp4(int millis) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Writes only ftyp and a moov holding an mvhd, with no track or media data, so only the
        // duration can be read.
        out.writeInt(16);
        out.writeBytes("ftypisom");
        out.writeInt(512);
        out.writeInt(116);
        out.writeBytes("moov");
        out.writeInt(108);
        out.writeBytes("mvhd");
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(1000);
        out.writeInt(millis);
        out.write(new byte[80]);
        return bytes.toByteArray();
    }

    static byte[] apk(String name) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        // The manifest is plain text and the zip is unsigned, so an Android package installer
        // would refuse it.
        zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
        zip.write(("stand-in package " + name).getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
        zip.close();
        return out.toByteArray();
    }

    static String html(String path, String query) {
        String name = path.substring(path.lastIndexOf('/') + 1).replaceAll("\\.html?$", "");
        String title;
        switch (name) {
            case "description": title = "视频说明"; break;
            case "reward_rule": title = "奖励规则"; break;
            case "invitation_tutorial": title = "邀请教程"; break;
            case "user_agreement_new": title = "用户协议"; break;
            case "index": title = "金币商城"; break;
            case "download": title = "下载应用"; break;
            default: title = name.isEmpty() ? "首页" : name;
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + "<h1>" + title + "</h1><p id=\"query\">" + (query == null ? "" : query.replace("<", "&lt;")) + "</p>"
                + "<p><a id=\"next\" href=\"http://web.videoearn.example/video/reward_rule.html\">奖励规则</a></p>"
                + "<p><a id=\"apk\" href=\"http://download.videoearn.example/apk/videoearn-1101.apk\">下载应用</a></p>"
                + "</body></html>";
    }
}
