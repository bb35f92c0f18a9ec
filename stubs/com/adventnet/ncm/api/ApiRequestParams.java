// Small working replacement for the configuration-management module's API request: its answers are
// written as the product's API answers are.
package com.adventnet.ncm.api;

import com.adventnet.me.opmanager.server.api.APIRequestParams;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ApiRequestParams extends APIRequestParams {
    public ApiRequestParams(HttpServletRequest request, HttpServletResponse response, String format, String callback) {
        super(request, response, format, callback);
    }
}
