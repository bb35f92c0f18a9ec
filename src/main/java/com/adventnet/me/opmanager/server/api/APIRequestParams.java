/*
 * Wraps a servlet request and response with an optional JSONP callback, and writes a JSON result
 * either as plain JSON or as a call to that callback.
 */
package com.adventnet.me.opmanager.server.api;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class APIRequestParams {
    public final HttpServletRequest request;
    public final HttpServletResponse response;
    public final String callback;
    /**
     * Starts empty; nothing in this class fills it.
     */
    public final JSONObject params = new JSONObject();

    public APIRequestParams(HttpServletRequest request, HttpServletResponse response, String format, String callback) {
        this.request = request;
        this.response = response;
        this.callback = callback;
    }

    // JSON, or JSONP when a callback is given
    public void writeResponse(JSONObject result) throws IOException {
        // This must be set before getWriter is called, because the servlet writer takes its
        // charset when it is first obtained.
        response.setCharacterEncoding("UTF-8");
        response.setContentType(callback == null ? "application/json" : "application/javascript");
        // With callback cb and result {"a":1} the body is cb({"a":1}); an empty callback string is
        // not null, so it gives ({"a":1}).
        response.getWriter().print(callback == null ? result.toString() : callback + "(" + result + ")");
    }
}
