/*
 * Stand-in for the servers the app reaches, which can't be had here: the iptv-org playlist host
 * (countries/xx.m3u), the channels' stream servers and the connectivity probe. A dispatcher for
 * okhttp3's MockWebServer on 127.0.0.1 that serves the files kept in stubs/data, writing its own
 * address where a playlist says {{base}}. A path under /deny/ answers 403, as a geo-blocked
 * stream does; a file that isn't there answers 404.
 */
package app.channels;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public final class StubServer extends Dispatcher {
    public final MockWebServer server = new MockWebServer();

    public StubServer start() throws IOException {
        server.setDispatcher(this);
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        return this;
    }

    /** http://127.0.0.1:port, without a trailing slash. */
    public String base() {
        String url = server.url("/").toString();
        return url.substring(0, url.length() - 1);
    }

    /** Points the app's playlist and connectivity-probe settings at this server. */
    public void configure(Context context) {
        context.getSharedPreferences("prefs", 0).edit()
                .putString("playlistBase", base() + "/countries/")
                .putString("probeUrl", base() + "/generate_204")
                .commit();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        if (path.startsWith("/deny/")) {
            return new MockResponse().setResponseCode(403);
        }
        try (InputStream in = StubServer.class.getResourceAsStream("/data" + path)) {
            if (in == null) {
                return new MockResponse().setResponseCode(404);
            }
            byte[] bytes = in.readAllBytes();
            String type = path.endsWith(".m3u") ? "audio/x-mpegurl"
                    : path.endsWith(".m3u8") ? "application/vnd.apple.mpegurl"
                    : path.endsWith(".wav") ? "audio/wav"
                    : path.endsWith(".html") ? "text/html" : "text/plain";
            if (type.endsWith("mpegurl")) {
                bytes = new String(bytes, StandardCharsets.UTF_8).replace("{{base}}", base())
                        .getBytes(StandardCharsets.UTF_8);
            }
            return new MockResponse().setHeader("Content-Type", type).setBody(new Buffer().write(bytes));
        } catch (IOException e) {
            return new MockResponse().setResponseCode(500);
        }
    }

    public void stop() throws IOException {
        server.shutdown();
    }
}
