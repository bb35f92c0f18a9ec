// Small working replacement for the configuration-management module's grid request: the method and the
// user's API key go into the params.
package com.adventnet.ncm.api;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JQGridRequestParams extends ApiRequestParams {
    public JQGridRequestParams(HttpServletRequest request, HttpServletResponse response, String format, String methodCall, String apiKey, String callback) {
        super(request, response, format, callback);
        params.put("methodCall", methodCall);
        params.put("apiKey", apiKey);
    }
}
