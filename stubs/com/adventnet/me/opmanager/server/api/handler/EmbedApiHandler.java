// Stand-in for the dashboard engine: each method answers a JSON object naming the method, the request
// values and the params it was called with.
package com.adventnet.me.opmanager.server.api.handler;

import com.adventnet.me.opmanager.server.api.APIRequestParams;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class EmbedApiHandler {
    public static void answer(String method, APIRequestParams params, HttpServletRequest request) throws IOException {
        params.writeResponse(new JSONObject().put("method", method).put("request", new JSONObject(request.getParameterMap())).put("params", params.params));
    }

    public void getWidgetData(APIRequestParams p, HttpServletRequest req, HttpServletResponse res) throws IOException { answer("getWidgetData", p, req); }
    public void getWidgetPosition(APIRequestParams p, HttpServletRequest req, HttpServletResponse res) throws IOException { answer("getWidgetPosition", p, req); }
    public void getCCTVView(APIRequestParams p, HttpServletRequest req, HttpServletResponse res) throws IOException { answer("getCCTVView", p, req); }
    public void getWidgetsList(APIRequestParams p, HttpServletRequest req, HttpServletResponse res) throws IOException { answer("getWidgetsList", p, req); }
    public void getBVDetails(APIRequestParams p, HttpServletRequest req, HttpServletResponse res) throws IOException { answer("getBVDetails", p, req); }
    public void getBusinessViewDeviceList(APIRequestParams p, HttpServletRequest req, HttpServletResponse res) throws IOException { answer("getBusinessViewDeviceList", p, req); }
    public void getWidgetDeviceListForVendor(APIRequestParams p, HttpServletRequest req, HttpServletResponse res) throws IOException { answer("getWidgetDeviceListForVendor", p, req); }
    public void stopRealTimeGraphs(APIRequestParams p, HttpServletRequest req, HttpServletResponse res) throws IOException { answer("stopRealTimeGraphs", p, req); }
    public void checkIfOldBv(APIRequestParams p, HttpServletRequest req, HttpServletResponse res) throws IOException { answer("checkIfOldBv", p, req); }
    public void getRackDetails(APIRequestParams p, HttpServletRequest req, HttpServletResponse res) throws IOException { answer("getRackDetails", p, req); }
    public void getLegendColors(APIRequestParams p, HttpServletRequest req, HttpServletResponse res) throws IOException { answer("getLegendColors", p, req); }
    public void getMapProperties(APIRequestParams p, HttpServletRequest req, HttpServletResponse res) throws IOException { answer("getMapProperties", p, req); }
    public void listBVAlarmDetails(APIRequestParams p, HttpServletRequest req, HttpServletResponse res) throws IOException { answer("listBVAlarmDetails", p, req); }
    public void getMOMarkerInfo(APIRequestParams p, HttpServletRequest req, HttpServletResponse res) throws IOException { answer("getMOMarkerInfo", p, req); }
    public void getDeviceTree(APIRequestParams p, HttpServletRequest req, HttpServletResponse res) throws IOException { answer("getDeviceTree", p, req); }
    public void getSDWANSiteDevices(APIRequestParams p, HttpServletRequest req, HttpServletResponse res) throws IOException { answer("getSDWANSiteDevices", p, req); }
    public void updateConsentForWidget(APIRequestParams p, HttpServletRequest req, HttpServletResponse res) throws IOException { answer("updateConsentForWidget", p, req); }
    public void getGraphDisplaySettings(APIRequestParams p, HttpServletRequest req, HttpServletResponse res) throws IOException { answer("getGraphDisplaySettings", p, req); }
}
