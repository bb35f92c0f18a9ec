// Small working replacement for the configuration-management module's grid paging: page, rows, sort
// column and order from the request go into the params.
package com.adventnet.ncm.api.impl;

import com.adventnet.ncm.api.ApiRequestParams;

public class JQGridRESTApiModule {
    public ApiRequestParams processRequest(ApiRequestParams params) throws Exception {
        for (String name : new String[]{"page", "rows", "sidx", "sord"}) {
            params.params.put(name, params.request.getParameter(name));
        }
        return params;
    }
}
