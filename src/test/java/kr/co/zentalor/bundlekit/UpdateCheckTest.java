/*
 * Checks three things: Main's update check against StubServer fed a data file written per test,
 * the store fallback in goUpdate, and how NetUtil's two POST helpers encode a request.
 */
package kr.co.zentalor.bundlekit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;

import kr.co.zentalor.bundlekit.util.NetUtil;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;

    @After
    public void stopServer() {
        // Null when the test started no server.
        if (server != null) server.stop(0);
    }

    /**
     * Each version becomes one version line for the market store. StubServer answers with the last
     * matching line, so the final argument is the release Main compares against.
     */
    private Main startWithReleases(String... versions) throws Exception {
        Path data = folder.newFile("data.tsv").toPath();
        StringBuilder lines = new StringBuilder();
        for (String version : versions) {
            lines.append("version\tmarket\t").append(version).append('\n');
        }
        Files.write(data, lines.toString().getBytes(StandardCharsets.UTF_8));
        server = StubServer.start(StubServer.PORT, data);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Waits for Main's background check and runs the view changes it posted.
        BackThreads.finish();
        return main;
    }

    @Test
    public void newerVersionShowsUpgradeWhichOpensTheStorePage() throws Exception {
        // With 1.1 listed last, the upgrade button shows, and its click opens the market page for
        // the app's package.
        Main main = startWithReleases("1.0", "1.1");
        View upgrade = main.findViewById(R.id.btn_upgrade);
        assertEquals(View.VISIBLE, upgrade.getVisibility());
        upgrade.performClick();
        assertEquals("market://details?id=kr.co.zentalor.bundlekit",
                shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void sameVersionKeepsUpgradeHidden() throws Exception {
        Main main = startWithReleases("1.0");
        assertEquals(View.GONE, main.findViewById(R.id.btn_upgrade).getVisibility());
    }

    @Test
    public void unknownStoreAsksForAManualUpdate() throws Exception {
        // No server is started here. goUpdate is called directly after setting an unknown store;
        // it starts no activity and shows a toast.
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main._store = "elsewhere";
        main.goUpdate();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("죄송합니다.업데이트 연동이 안되었습니다.직접 업데이트를 부탁드립니다.",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void postWithoutAContentTypeIsSentAsAForm() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when the URL is built.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/echo", ex -> {
            // The echo handler returns the request's Content-Type and body joined by a space, so
            // one string shows both.
            byte[] body = (ex.getRequestHeaders().getFirst("Content-Type") + " "
                    + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        Hashtable values = new Hashtable();
        values.put("URL", "http://localhost:" + server.getAddress().getPort() + "/echo?dong=a");
        values.put("METHOD", "POST");
        // Both helpers send the URL's query as a form body; only getHtmlApache adds a charset to
        // the header.
        assertEquals("application/x-www-form-urlencoded; charset=UTF-8 dong=a",
                new NetUtil().getHtmlApache(values).toString());
        assertEquals("application/x-www-form-urlencoded dong=a", new NetUtil().getHtmlURL(values).toString());
    }
}
