// Stand-in for the configuration-management module: each method answers, as the dashboard stand-in does,
// a JSON object naming the method, the request values and the params (API key, grid paging).
package com.adventnet.ncm.api;

import com.adventnet.me.opmanager.server.api.handler.EmbedApiHandler;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class NCMEmbedApiHandler {
    public void getCompliancePolicyViolations(ApiRequestParams p, HttpServletRequest req, HttpServletResponse res) throws IOException { EmbedApiHandler.answer("getCompliancePolicyViolations", p, req); }
    public void getFirmwareVulnerabilityDashBoardTable(ApiRequestParams p, HttpServletRequest req, HttpServletResponse res) throws IOException { EmbedApiHandler.answer("getFirmwareVulnerabilityDashBoardTable", p, req); }
    public void getFirmVulHighVulDeviceDashTable(ApiRequestParams p, HttpServletRequest req, HttpServletResponse res) throws IOException { EmbedApiHandler.answer("getFirmVulHighVulDeviceDashTable", p, req); }
    public void getFirmVulVersionDashTable(ApiRequestParams p, HttpServletRequest req, HttpServletResponse res) throws IOException { EmbedApiHandler.answer("getFirmVulVersionDashTable", p, req); }
    public void getCmpRules(ApiRequestParams p, HttpServletRequest req, HttpServletResponse res) throws IOException { EmbedApiHandler.answer("getCmpRules", p, req); }
    public void getComplianceGroups(ApiRequestParams p, HttpServletRequest req, HttpServletResponse res) throws IOException { EmbedApiHandler.answer("getComplianceGroups", p, req); }
    public void getComplianceDetails(ApiRequestParams p, HttpServletRequest req, HttpServletResponse res) throws IOException { EmbedApiHandler.answer("getComplianceDetails", p, req); }
    public void getComplianceList(ApiRequestParams p, HttpServletRequest req, HttpServletResponse res) throws IOException { EmbedApiHandler.answer("getComplianceList", p, req); }
    public void getAllReviews(ApiRequestParams p, HttpServletRequest req, HttpServletResponse res) throws IOException { EmbedApiHandler.answer("getAllReviews", p, req); }
    public void getMyReviews(ApiRequestParams p, HttpServletRequest req, HttpServletResponse res) throws IOException { EmbedApiHandler.answer("getMyReviews", p, req); }
    public void eolDataNotAvailable(ApiRequestParams p, HttpServletRequest req, HttpServletResponse res) throws IOException { EmbedApiHandler.answer("eolDataNotAvailable", p, req); }
    public void eolDevices(ApiRequestParams p, HttpServletRequest req, HttpServletResponse res) throws IOException { EmbedApiHandler.answer("eolDevices", p, req); }
    public void configConflicts(ApiRequestParams p, HttpServletRequest req, HttpServletResponse res) throws IOException { EmbedApiHandler.answer("configConflicts", p, req); }
    public void configNoConflicts(ApiRequestParams p, HttpServletRequest req, HttpServletResponse res) throws IOException { EmbedApiHandler.answer("configNoConflicts", p, req); }
    public void baseRunningNoConflict(ApiRequestParams p, HttpServletRequest req, HttpServletResponse res) throws IOException { EmbedApiHandler.answer("baseRunningNoConflict", p, req); }
    public void baseRunningConflict(ApiRequestParams p, HttpServletRequest req, HttpServletResponse res) throws IOException { EmbedApiHandler.answer("baseRunningConflict", p, req); }
    public void getLastBackupsList(ApiRequestParams p, HttpServletRequest req, HttpServletResponse res) throws IOException { EmbedApiHandler.answer("getLastBackupsList", p, req); }
    public void getBackupsList(ApiRequestParams p, HttpServletRequest req, HttpServletResponse res) throws IOException { EmbedApiHandler.answer("getBackupsList", p, req); }
    public void listAllConfigs(ApiRequestParams p, HttpServletRequest req, HttpServletResponse res) throws IOException { EmbedApiHandler.answer("listAllConfigs", p, req); }
    public void backupSchedules(ApiRequestParams p, HttpServletRequest req, HttpServletResponse res) throws IOException { EmbedApiHandler.answer("backupSchedules", p, req); }
}
