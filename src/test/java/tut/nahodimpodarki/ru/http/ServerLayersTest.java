/*
 * Tests the client's two request paths against a server. One is RequestContainer bodies sent
 * through HTTPConnector, covering registration, login and their error codes. The other is
 * ApiClient, whose request takes the token from Config. A last test starts a local HTTP server to
 * check that HTTPConnector stores a cookie and sends it back. Each user-creating test uses a
 * nanoTime-based e-mail, so repeated runs don't collide on an existing login.
 */
package tut.nahodimpodarki.ru.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import tut.nahodimpodarki.ru.AppTestBase;
import tut.nahodimpodarki.ru.Config;
import tut.nahodimpodarki.ru.api.ApiClient;
import tut.nahodimpodarki.ru.api.GetDataResponse;

public class ServerLayersTest extends AppTestBase {

    /** The raw, unencoded body keeps a '+' in the e-mail: registering and logging in with it works. */
    @Test
    public void registersAndLogsInThroughRequestContainer() throws Exception {
        // The '+' would be read as a space if the body were URL-encoded, so the returned login
        // must equal this address exactly.
        String email = "anna+" + System.nanoTime() + "@example.com";
        JSONObject reg = send(RequestContainer.getRegUserRequest(email, 1, 2284, 7));
        assertEquals("ok", reg.getString("status"));
        assertEquals(email, reg.getString("login"));

        JSONObject login = send(RequestContainer.getAutorizationRequest(reg.getString("login"), reg.getString("pass")));
        assertEquals("ok", login.getString("status"));
        assertTrue(login.getString("token").length() > 0);

        JSONObject taken = send(RequestContainer.getRegUserRequest(email, 1, 2284, 7));
        // Registering the same e-mail again is refused with code 9.
        assertEquals(9, taken.getInt("code"));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        JSONObject reg = send(RequestContainer.getRegUserRequest("boris" + System.nanoTime() + "@example.com", 0, 2285, 7));
        JSONObject login = send(RequestContainer.getAutorizationRequest(reg.getString("login"), reg.getString("pass") + "x"));
        assertTrue(!"ok".equals(login.getString("status")));
        // A wrong password gives a status other than ok and code 15.
        assertEquals(15, login.getInt("code"));
    }

    /** ApiClient's URL-encoded request carries the token that Config holds. */
    @Test
    public void apiClientGetsDataWithTheSavedToken() throws Exception {
        JSONObject reg = send(RequestContainer.getRegUserRequest("vera" + System.nanoTime() + "@example.com", 1, 2286, 7));
        Config config = Config.getConfig(RuntimeEnvironment.getApplication());
        // ApiClient reads the token from Config rather than taking it as an argument, so it is set
        // here.
        config.setToken(reg.getString("token"));
        GetDataResponse reply = ServerLayersTest.<GetDataResponse>api(cb -> new ApiClient(RuntimeEnvironment.getApplication()).getData(cb));
        assertEquals("ok", reply.getStatus());
        // A newly registered user starts with an empty collection.
        assertEquals(Integer.valueOf(0), reply.data.count_in_collection);

        config.setToken("no-such-token");
        reply = ServerLayersTest.<GetDataResponse>api(cb -> new ApiClient(RuntimeEnvironment.getApplication()).getData(cb));
        // An unknown token gives no data object and a status other than ok.
        assertEquals(null, reply.data);
        assertTrue(!"ok".equals(reply.getStatus()));
    }

    /** A cookie set by one reply goes back with the next request. */
    @Test
    public void cookiesAreSentBack() throws Exception {
        final List<String> cookies = new ArrayList<>();
        // Port 0 lets the OS pick a free port, which is then read back when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // String.valueOf turns a missing header into the text "null", which the first
            // assertion relies on.
            cookies.add(String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")));
            // Each reply sets a different sid (s1, then s2), so the test can tell which reply's
            // cookie came back.
            exchange.getResponseHeaders().add("Set-Cookie", "sid=s" + cookies.size() + "; Path=/");
            byte[] body = "{\"status\":\"ok\"}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // HTTPConnector is a shared instance, so cookies are cleared beforehand to make the first
        // request carry none. They are cleared again afterwards so this server's sid does not
        // reach later tests.
        HTTPConnector.getInstance().clearCookies();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api.php";
            for (int i = 0; i < 2; i++) {
                RequestContainer rc = RequestContainer.getCheckVerRequest();
                // Points the request at the local server instead of its usual URL.
                rc.requestURL = url;
                send(rc);
            }
        } finally {
            server.stop(0);
            HTTPConnector.getInstance().clearCookies();
        }
        assertEquals("null", cookies.get(0));
        // The second request carries the cookie set by the first reply.
        assertEquals("sid=s1", cookies.get(1));
    }
}
