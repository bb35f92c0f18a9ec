/*
 * Dispatches embedded widget and dashboard API calls, chosen by the "methodCall" request
 * parameter, to handler methods through reflection. GET and POST both go through processRequest.
 * With no methodCall, widget data is served. Names in the first set go to EmbedApiHandler. Names
 * in the second set go to NCMEmbedApiHandler, after getApiRequestParams resolves a user and API
 * key from the request's auth key. Any other name gets an unknown-URL error. Failures are printed
 * and turned into a 500 if the response is still open.
 */
package com.calvodex.opmanager.servlet;

import com.adventnet.me.opmanager.server.api.APIError;
import com.adventnet.me.opmanager.server.api.APIRequestParams;
import com.adventnet.me.opmanager.server.api.handler.EmbedApiHandler;
import com.adventnet.me.opmanager.server.cache.ITOMCacheUtil;
import com.adventnet.me.opmanager.server.util.OpManagerAPICache;
import com.adventnet.me.opmanager.server.widgets.CCTVUtil;
import com.adventnet.me.opmanager.server.widgets.WidgetUtil;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.JQGridRequestParams;
import com.adventnet.ncm.api.NCMEmbedApiHandler;
import com.adventnet.ncm.api.impl.JQGridRESTApiModule;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EmbedAPIServlet extends HttpServlet
{
   // EmbedApiHandler methods that may be invoked by name through the "methodCall" parameter
   private static Set<String> methodCalls;
   static {
       final String[] methodCallsArray = new String[]{"getWidgetData", "getWidgetPosition", "getCCTVView", "getWidgetsList", "getBVDetails", 
    		   "getBusinessViewDeviceList", "getWidgetDeviceListForVendor", "stopRealTimeGraphs", "checkIfOldBv", "getRackDetails", "getLegendColors", 
    		   "getMapProperties", "listBVAlarmDetails", "getMOMarkerInfo", "getDeviceTree", "getSDWANSiteDevices", "updateConsentForWidget", "getGraphDisplaySettings"};

       // Built once at class load; lookups are exact, case-sensitive string matches, so only these
       // names can reach reflection.
       EmbedAPIServlet.methodCalls = new HashSet<String>(Arrays.asList(methodCallsArray)); 
   }
   // NCMEmbedApiHandler methods that may be invoked by name through the "methodCall" parameter
   private static Set<String> ncmMethodCalls;
   static {
       final String[] ncmMethodCallsArray = new String[]{"getCompliancePolicyViolations","getFirmwareVulnerabilityDashBoardTable","getFirmVulHighVulDeviceDashTable","getFirmVulVersionDashTable","getCmpRules","getComplianceGroups","getComplianceDetails","getComplianceList","getAllReviews","getMyReviews","eolDataNotAvailable","eolDevices","configConflicts","configNoConflicts","baseRunningNoConflict","baseRunningConflict","getLastBackupsList","getBackupsList","listAllConfigs","backupSchedules"};

       EmbedAPIServlet.ncmMethodCalls = new HashSet<String>(Arrays.asList(ncmMethodCallsArray)); 
   }
    @Override
    public void doGet(final HttpServletRequest request, final HttpServletResponse response) throws IOException, ServletException {
        this.processRequest(request, response);
    }
    
    @Override
    public void doPost(final HttpServletRequest request, final HttpServletResponse response) throws IOException, ServletException {
        this.processRequest(request, response);
    }
    
    private void processRequest(final HttpServletRequest request, final HttpServletResponse response) throws IOException {
    	String methodCall = null;
        try {
        	methodCall = request.getParameter("methodCall");
            final APIRequestParams apiParams = new APIRequestParams(request, response, "json", request.getParameter("jsoncallback"));
            // Set before any dispatch, so the attribute is present on every handler path,
            // including the default one.
            request.setAttribute("isEmbed", "true");
            if (methodCall == null) {
                new EmbedApiHandler().getWidgetData(apiParams, request, response);
                return;
            }
        
            if (EmbedAPIServlet.methodCalls.contains(methodCall)) {
                final EmbedApiHandler embedApiHandler = new EmbedApiHandler();
                // getMethod finds only public methods with exactly this parameter list; a listed
                // name without one throws NoSuchMethodException, which the catch below turns into
                // a 500.
                final Method method = EmbedApiHandler.class.getMethod(methodCall, APIRequestParams.class, HttpServletRequest.class, HttpServletResponse.class);
                // Exceptions thrown inside the handler come back wrapped in
                // InvocationTargetException and land in the same catch.
                method.invoke(embedApiHandler, apiParams, request, response);
                return;
            }
            
			if (EmbedAPIServlet.ncmMethodCalls.contains(methodCall)) { 
				final ApiRequestParams ncmapiParams =  getApiRequestParams(request,response);
				// Null means no user was resolved from the auth key or an unknown-URL error was
				// already written; the request then ends with nothing more written here.
				if(ncmapiParams != null){
					final NCMEmbedApiHandler ncmEmbedApiHandler = new NCMEmbedApiHandler();
					final Method method = NCMEmbedApiHandler.class.getMethod(methodCall, ApiRequestParams.class, HttpServletRequest.class, HttpServletResponse.class);
					method.invoke(ncmEmbedApiHandler, ncmapiParams, request, response);
				}
				return;
			}
            // Reached only when methodCall is non-null and in neither set.
            APIError.unKnownURLErr(request, response); 
        }
        catch (final Exception ex) {
            ex.printStackTrace();
            // Once the response is committed, sendError would itself fail, so the error status is
            // only sent while it is still possible.
            if (!response.isCommitted()) {
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        }
    }
    
    /**
     * Resolves the caller from an auth key and builds NCM request params carrying that user's
     * cached API key; returns null when no user is found.
     */
    public ApiRequestParams getApiRequestParams(HttpServletRequest request, HttpServletResponse response) throws Exception{
        ApiRequestParams params = null;
        try {
        	String methodCall = request.getParameter("methodCall");
        	String authKey = request.getParameter("authKey");
        	// A missing type counts as "widget"; any value other than "widget" or "cctv" leaves
        	// userId null, so null is returned.
        	String requestType = request.getParameter("type") !=null ? request.getParameter("type") : "widget";
        	Long userId = null;
        	if(requestType.equals("widget")){
        		userId = WidgetUtil.getUserIdFromWidgetAuthKey(authKey);
        	}else if(requestType.equals("cctv")){
        		userId = CCTVUtil.getUserIdFromCCTVAuthKey(authKey);
			}if(userId != null){
				// The user's cached entry, keyed by user id in "userIdcache", supplies the API key
				// placed in the params.
				OpManagerAPICache apicache = (OpManagerAPICache)ITOMCacheUtil.getInstance().get("userIdcache", userId);
	        	String curApiKey = apicache.getAPIKey();
	        	params = new JQGridRequestParams(request, response, "json", methodCall,curApiKey, request.getParameter("jsoncallback"));
	        	String jqgridLoad = request.getParameter("jqgridLoad");
	        	// Only the exact string "true" enables this; the module's result then replaces the
	        	// params built above.
	        	if (jqgridLoad != null && jqgridLoad.equals("true")) {
	        		JQGridRESTApiModule jqInstance = new JQGridRESTApiModule();
	        		params = jqInstance.processRequest(params);
	        	}
			}
        }catch (final NoSuchMethodException ex) {
            // Only NoSuchMethodException is handled here: an unknown-URL error is written and null
            // is returned, so the caller invokes nothing. Other exceptions reach the caller's
            // catch and become a 500.
            ex.printStackTrace();
            APIError.unKnownURLErr(request, response);
            return null;
        }
        return params;
    }
}
