/*
 * Drives EmbedAPIServlet over HTTP while the stub EmbedApiHandler answers every call with JSON
 * that echoes the method, the request parameters and the params. The tests can therefore check
 * routing, JSONP wrapping, the API key chosen from an auth key, and paging. Auth keys are seeded
 * once per class: widget-key maps to user 11 and api-11, and cctv-key maps to user 12 and api-12.
 */
package com.calvodex.opmanager.servlet;

import static com.adventnet.me.opmanager.server.util.OpManagerDBUtil.execute;
import static org.junit.Assert.*;

import com.adventnet.me.opmanager.servlet.TestServer;

import java.lang.reflect.Field;
import java.util.Set;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

public class EmbedAPIServletTest extends TestServer {
    /**
     * Ends with "?", so each test appends its query directly.
     */
    static final String EAS = "/servlet/EmbedAPIServlet?";

    @BeforeClass
    public static void users() throws Exception {
        execute("MERGE INTO WidgetAuthKey KEY (AUTHKEY) VALUES (?, ?)", "widget-key", 11);
        execute("MERGE INTO CCTVAuthKey KEY (AUTHKEY) VALUES (?, ?)", "cctv-key", 12);
        execute("MERGE INTO UserAPIKey KEY (USERID) VALUES (?, ?), (?, ?)", 11, "api-11", 12, "api-12");
    }

    @SuppressWarnings("unchecked")
    static Set<String> calls(String field) throws Exception {
        Field calls = EmbedAPIServlet.class.getDeclaredField(field);
        calls.setAccessible(true);
        return (Set<String>) calls.get(null);
    }

    @Test
    public void noMethodCallAnswersWidgetData() throws Exception {
        // With no methodCall the servlet answers getWidgetData. Request values come back as arrays
        // because getParameterMap maps each name to a String[].
        JSONObject answer = new JSONObject(request(EAS + "widgetID=5", null).body);
        assertEquals("getWidgetData", answer.getString("method"));
        assertEquals("5", answer.getJSONObject("request").getJSONArray("widgetID").getString(0));
    }

    @Test
    public void dashboardMethodsAnswerAsJsonp() throws Exception {
        for (String method : calls("methodCalls")) {
            String body = request(EAS + "methodCall=" + method + "&jsoncallback=cb", null).body;
            // The expected form is cb({...}). substring(3, length - 1) strips the "cb(" prefix and
            // the closing ")" to leave the JSON object.
            assertTrue(body, body.startsWith("cb({") && body.endsWith("})"));
            assertEquals(method, new JSONObject(body.substring(3, body.length() - 1)).getString("method"));
        }
    }

    @Test
    public void configurationMethodsGetTheKeyOwnersApiKeyAndPaging() throws Exception {
        for (String method : calls("ncmMethodCalls")) {
            // The API key must be that of the auth key's owner: widget-key belongs to user 11, so
            // the key is api-11.
            JSONObject params = new JSONObject(request(EAS + "methodCall=" + method + "&authKey=widget-key&jqgridLoad=true&page=2&rows=25&sidx=name&sord=asc", null).body).getJSONObject("params");
            assertEquals(method, params.getString("methodCall"));
            assertEquals("api-11", params.getString("apiKey"));
            assertEquals("2", params.getString("page"));
            assertEquals("asc", params.getString("sord"));
        }
        JSONObject cctv = new JSONObject(request(EAS + "methodCall=eolDevices&type=cctv&authKey=cctv-key", null).body).getJSONObject("params");
        assertEquals("api-12", cctv.getString("apiKey"));
        // Without jqgridLoad, no paging parameters are passed on.
        assertFalse(cctv.has("page"));
        // A widget key used with type=cctv, or an unknown key, gives an empty body.
        assertEquals("", request(EAS + "methodCall=eolDevices&type=cctv&authKey=widget-key", null).body);
        assertEquals("", request(EAS + "methodCall=eolDevices&authKey=unknown", null).body);
    }

    @Test
    public void unknownMethodCallAnswersUnknownUrl() throws Exception {
        var reply = request(EAS + "methodCall=dropTables", null);
        // An unlisted method gives 404 with a JSON error that names the method.
        assertEquals(404, reply.status);
        assertEquals("Unknown URL: dropTables", new JSONObject(reply.body).getJSONObject("error").getString("message"));
    }
}
