/*
 * Answers an unrecognised API call with a 404 and a JSON error body, written through
 * APIRequestParams so that a jsoncallback parameter still yields JSONP.
 */
package com.adventnet.me.opmanager.server.api;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class APIError {
    public static void unKnownURLErr(HttpServletRequest request, HttpServletResponse response) throws IOException {
        response.setStatus(HttpServletResponse.SC_NOT_FOUND);
        // A request without methodCall gets the message "Unknown URL: null".
        JSONObject error = new JSONObject().put("code", 404).put("message", "Unknown URL: " + request.getParameter("methodCall"));
        new APIRequestParams(request, response, "json", request.getParameter("jsoncallback")).writeResponse(new JSONObject().put("error", error));
    }
}
