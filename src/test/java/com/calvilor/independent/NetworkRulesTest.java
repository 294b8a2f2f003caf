/*
 * Checks the network layer off the device: JSON parsing of the two response types, the round trip
 * of stored server configs, URL building in RequestFactory, and a real HttpTask call against a
 * local FontApiServer. The parse helper passes a raw JSON string straight to
 * JSONParser.parseResponse, so the parsing tests need no HTTP at all. The font.api.server system
 * property sets RequestFactory's base URL for the whole process, so a test that relies on the
 * default must clear it first, as requestFactoryBuildsRootAndConfigsUrls does.
 */
package com.calvilor.independent;

import static org.junit.Assert.*;

import com.calvilor.independent.model.RootInfo;
import com.calvilor.independent.model.ServerConfigs;
import com.calvilor.independent.network.HttpTask;
import com.calvilor.independent.network.JSONParser;
import com.calvilor.independent.network.Progress;
import com.calvilor.independent.network.Request;
import com.calvilor.independent.network.RequestFactory;
import com.calvilor.independent.network.Response;
import com.calvilor.independent.network.TaskListener;
import com.calvilor.independent.utils.Constants;

import fontapiserver.FontApiServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkRulesTest {

    @Before
    public void setUp() throws Exception {
        // Starts every test from AppTestSupport.resetPhone, so results do not depend on the order
        // the tests run in.
        AppTestSupport.resetPhone();
    }

    /**
     * Builds a Response of the given type, attaches the raw text and parses it in place. In these
     * tests type 0 yields a RootInfo and type 1 yields a ServerConfigs as the first data element.
     */
    private static Response parse(int type, String json) {
        Response response = new Response(type);
        response.setRawContent(json);
        JSONParser.parseResponse(response);
        return response;
    }

    @Test
    public void parsesRootTipsWithAdsList() {
        Response response = parse(0, "{\"status\":0,\"msg\":\"ok\",\"root_title\":{\"contentdata\":\"t\",\"url\":\"u\"},"
                + "\"root_rec_title\":{\"contentdata\":\"ads\"},"
                + "\"root_rec_list\":[{\"contentdata\":\"a\",\"url\":\"ua\"},{\"contentdata\":\"b\",\"url\":\"ub\"}]}");
        assertEquals(0, response.getResult());
        RootInfo info = (RootInfo) response.get_data().get(0);
        assertEquals("t", info.title);
        assertEquals("u", info.rootUrl);
        assertEquals("ads", info.adsText);
        // Each list entry is followed by the "  @  " separator, including the last one, so the
        // entries "ua" and "ub" give "ua  @  ub  @  ".
        assertEquals("ua  @  ub  @  ", info.adsUrls);
        assertEquals("a  @  b  @  ", info.adsNames);
    }

    @Test
    public void partialAndFailedAnswers() {
        RootInfo partial = (RootInfo) parse(0, "{\"status\":0,\"msg\":\"ok\",\"root_title\":{\"contentdata\":\"t\"}}")
                .get_data().get(0);
        // A root_title without url, and no ads list, leaves rootUrl and adsUrls as empty strings
        // rather than null.
        assertEquals("", partial.rootUrl);
        assertEquals("", partial.adsUrls);
        // Without root_title the data list still holds one element, and that element is null, so
        // callers must null-check get(0) rather than check isEmpty.
        assertNull(parse(0, "{\"status\":0,\"msg\":\"ok\"}").get_data().get(0));

        // A nonzero status becomes the result, and no data is parsed even though a configs object
        // is present.
        Response refused = parse(1, "{\"status\":1,\"msg\":\"no\",\"configs\":{\"rewardsmarkets\":[\"m\"]}}");
        assertEquals(1, refused.getResult());
        assertTrue(refused.get_data().isEmpty());
        // Status 0 without a configs object, and text that is not JSON, both come back as
        // RESULT_JSON_PARSE_ERROR instead of throwing.
        assertEquals(Constants.RESULT_JSON_PARSE_ERROR, parse(1, "{\"status\":0}").getResult());
        assertEquals(Constants.RESULT_JSON_PARSE_ERROR, parse(1, "not json").getResult());
    }

    @Test
    public void serverConfigsSurviveComposeAndParse() {
        ServerConfigs configs = (ServerConfigs) parse(1, "{\"status\":0,\"msg\":\"ok\",\"configs\":"
                + "{\"rewardsmarkets\":[\"m1\",\"m2\"],\"rewardsurl\":\"r\"}}").get_data().get(0);
        // composeServerConfig and parseServerConfigFromString are the storage round trip, and the
        // market list and rewards URL must come through it unchanged.
        ServerConfigs stored = JSONParser.parseServerConfigFromString(
                JSONParser.composeServerConfig(configs).toString());
        assertEquals(configs.mRewardsMarkets, stored.mRewardsMarkets);
        assertEquals("r", stored.mRewardsUrl);
        // An empty stored string gives null, not an empty ServerConfigs.
        assertNull(JSONParser.parseServerConfigFromString(""));
    }

    @Test
    public void requestFactoryBuildsRootAndConfigsUrls() {
        // With a base URL ending in a slash, the path name and query are appended directly to it.
        System.setProperty("font.api.server", "http://localhost:8765/");
        Request root = RequestFactory.build(0);
        assertEquals("http://localhost:8765/root?from=baidu&token=baidugamecenter&channel=1000&pkg=indefont"
                + "&appid=font&ak=fontmgr", root.getUrl());
        assertEquals(Request.METHOD_TYPE_GET, root.getMethod());
        assertTrue(RequestFactory.build(1).getUrl().startsWith("http://localhost:8765/configs?"));
        // Only types 0 and 1 are known. Any other type throws IllegalArgumentException instead of
        // returning a request.
        assertThrows(IllegalArgumentException.class, () -> RequestFactory.build(2));
        System.clearProperty("font.api.server");
        // Once the property is cleared, the factory falls back to its built-in base URL.
        assertTrue(RequestFactory.build(1).getUrl().startsWith("http://api.example/yi_source_api/font/configs?"));
    }

    @Test
    public void secondCallIsServedFromJsonCache() throws Exception {
        // FontApiServer serves the files of this temp directory, and its baseUrl supplies the
        // address, so no port is hard-coded.
        File data = Files.createTempDirectory("fontapi").toFile();
        File configs = new File(data, "configs.json");
        Files.write(configs.toPath(), "{\"rewardsmarkets\":[\"first\"]}".getBytes());
        FontApiServer server = new FontApiServer(0, data);
        server.start();
        System.setProperty("font.api.server", server.baseUrl());
        try {
            assertEquals("first", fetchConfigs().mRewardsMarkets.get(0));
            // The file changes between the two fetches, yet the second fetch still reports
            // "first", which shows the answer was not read from the file again.
            Files.write(configs.toPath(), "{\"rewardsmarkets\":[\"second\"]}".getBytes());
            assertEquals("first", fetchConfigs().mRewardsMarkets.get(0));
        } finally {
            // Stopped in finally so that a failed assertion does not leave the server running for
            // later tests.
            server.stop();
        }
    }

    /**
     * Runs one configs request through HttpTask and blocks in waitFor until taskCompleted stores
     * the response. The one-element array lets the anonymous listener hand the result back to this
     * method. Only completion is captured: on failure or cancel result[0] stays null and the wait
     * condition never becomes true.
     */
    private static ServerConfigs fetchConfigs() throws Exception {
        Response[] result = new Response[1];
        TaskListener listener = new TaskListener() {
            public String getListenName() { return "test"; }
            public void taskStarted(HttpTask task) { }
            public void taskProgress(HttpTask task, Progress progress) { }
            public void taskFailed(HttpTask task, Throwable error) { }
            public void taskCancelled(HttpTask task) { }
            public void taskCompleted(HttpTask task, Response response) { result[0] = response; }
        };
        new HttpTask(RuntimeEnvironment.getApplication(), listener, 1).execute(RequestFactory.build(1));
        AppTestSupport.waitFor(() -> result[0] != null);
        return (ServerConfigs) result[0].get_data().get(0);
    }
}
