/*
 * Handles HTTP POST requests from a peer failover server or a probe. It authenticates each
 * request, maps the "operation" parameter to an integer ID and runs the matching switch branch in
 * doPost. Authentication accepts either an foAuth key checked by BEFailOverManager, or the
 * regionID and eeAuthKey headers for operations that count as probe-to-central. A second gate then
 * limits operations by failover mode: the OPM list, the Mickey list, and a name list for standby.
 * The static name-to-ID map and both lists are built in init, which must run before any request is
 * served. The remaining methods stream files, list directories and zip model output, and read and
 * write the FailOverDetails table. They also stop local processes and write audit entries.
 */
package com.adventnet.me.opmanager.servlet;

import com.adventnet.management.log.SystemUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.me.itom.framework.fos.FOSConstants;
import com.adventnet.me.itom.framework.fos.ITOMFosUtil;
import com.adventnet.me.itom.framework.fos.RobocopyFileSyncFailureHandler;
import com.adventnet.me.opmanager.operations.dbutil.ITOMDBParamUtil;
import com.adventnet.me.opmanager.server.OpManagerResourceCleanUp;
import com.adventnet.me.opmanager.server.audit.AuditUtil;
import com.adventnet.me.opmanager.server.util.ExePpmCommonUtil;
import com.adventnet.me.opmanager.server.util.LicenseUtil;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.util.OpManagerUtil;
import com.adventnet.me.opmanager.server.util.OpmCommonUtil;
import com.adventnet.me.opmanager.server.util.OpmPAMImpl;
import com.adventnet.mfw.ConsoleOut;
import com.adventnet.nfaee.util.NFAEEUtil;
import com.adventnet.nms.admin.BEFailOverManager;
import com.adventnet.nms.admin.BEServerData;
import com.adventnet.nms.admin.ShutDownServer;
import com.adventnet.nms.admin.StandbyShutDownHook;
import com.adventnet.nms.commonbe.GenericBEAPI;
import com.adventnet.nms.commonbe.GenericBEAPIImpl;
import com.adventnet.nms.startnms.BeginSmallProcess;
import com.adventnet.nms.startnms.PrintMessage;
import com.adventnet.nms.util.CheckLicense;
import com.adventnet.nms.util.FailOverUtil;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.nms.util.RunProcessInterface;
import com.adventnet.nms.util.RunProcessSmall;
import com.calvodex.itom.healthchecker.standalone.base.HealthCheckService;
import com.calvodex.itom.upgrade.handlers.AppManagerUpgradeUtil;
import com.calvodex.itom.upgrade.handlers.PPMObject;
import com.calvodex.itom.upgrade.handlers.PPMProvider;
import com.calvodex.itom.upgrade.handlers.UpgradeManagerUtil;
import com.calvodex.itom.upgrade.standalone.UpgradeManagerConstants;
import com.calvodex.opmanager.agent.utils.AgentDetailsUtil;
import com.calvodex.opmanager.server.util.OpManagerFailoverUtil;
import com.me.opmanager.extranet.remote.communication.fw.noc.ProbeAuthenticationHandler;
import com.me.opmanager.extranet.remote.services.noc.DistributedNocUtil;
import com.me.opmanager.extranet.remote.topo.server.noc.ITOMRegionalServerTesterExt;
import com.me.opmanager.extranet.utils.server.NmsWrapperUtil;
import com.me.opmanager.itomee.OpmeeHandler;
import com.me.opmanager.itomee.fw.EEWhitelistHNVUtil;
import com.zoho.framework.utils.OSCheckUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

/*  Description : Handles the failover helper operations requested by the peer failover servers and by probes.
                  Files are only sent if they are at most 500 MB.
*/
public class FailOverHelperServlet extends HttpServlet {
    /**
     * Static, so every instance shares one map, and init refills it. A name that is not a key
     * resolves to ID 0, which matches no switch case.
     */
    private static Map<String,Integer> operationNamevsID = new HashMap<String,Integer>();
    /**
     * Holds operation names, not IDs, because doPost compares it against the escaped operation
     * string. Each name must match its map key exactly, including case.
     */
    private List<String> allowedOperationWhileStandby;
    /**
     * IDs accepted when BEFailOverManager reports OPM failover. This is null until init calls
     * setOpmFosOperations.
     */
    private List<Integer> opmFosOperations = null;
	/**
	 * IDs accepted when ITOMFosUtil reports Mickey failover is enabled. This is null until init
	 * calls setMickeyFosOperations.
	 */
	private List<Integer> mickeyFosOperations = null;

    /**
     * The limit is 500 * 1024 * 1024 = 524,288,000 bytes, which fits in an int. copyFile compares
     * file.length() against it, so a file of exactly this size is still sent.
     */
    private static final int MAXFILELENGTH = 500 * 1024 * 1024;
    /**
     * super.init must run first so the servlet config is stored. After it, the map and both
     * whitelists are filled before the container sends any request.
     */
    public void init(ServletConfig config) throws javax.servlet.ServletException {
        super.init(config);
        // Keys are matched case-sensitively against the escaped parameter. The spellings here,
        // such as "registerstandy" and "webnmsStarted", are what callers must send, so renaming a
        // key stops that operation from resolving.
        operationNamevsID.put("checkheartbeat", checkHeartBeat);
        operationNamevsID.put("copyfile",       copyfile);
        operationNamevsID.put("getfailover",	getFailOver);
        operationNamevsID.put("registerstandy", registerStandByServer);
        operationNamevsID.put("listdirectory",  listDirectory);
        operationNamevsID.put("unregisterstandby",unregisterStandByServer);
        operationNamevsID.put("shutdownprocess",shutDownProcess);
        operationNamevsID.put("dofailover", doFailOver);
        operationNamevsID.put("licenseupdatecheck",licenseUpdateCheck);
        operationNamevsID.put("standbyUpdateInCentral",standbyUpdateInCentralServer);
        operationNamevsID.put("standbyprobestatus",standbyProbeStatus);
        operationNamevsID.put("webnmsStarted",webNmsStarted);
        operationNamevsID.put("auditFos",auditFos);
        operationNamevsID.put("fetchMailServerSettings",fetchMailServerSettings);
        operationNamevsID.put("getFosDetails",getFosDetails);
        operationNamevsID.put("centralStandbyUpdateInProbe",centralStandbyUpdateInProbe);
        operationNamevsID.put("deleteAndZipMLModels",ZipMLModels);
        operationNamevsID.put("updateHealthCheckProgress",updateHealthCheckProgress);
        operationNamevsID.put("syncUpgradeManagerAdditionalServerDetails",syncUpgradeManagerAdditionalServerDetails);
        operationNamevsID.put("sendmailAlertToActivePeer",sendmailAlertToActivePeer);
        operationNamevsID.put("auditFOSOperation",auditFOSOperation);
        operationNamevsID.put("skipQPMOperation",skipQPMOperation);
        operationNamevsID.put("fosReSyncStatus",fosReSyncStatus);
        operationNamevsID.put("checkFilePermissionsForUpgrade",checkFilePermissionsForUpgrade);
        // Both lists use only the ID constants, so their order relative to the map does not
        // matter. They must, however, be built before the first doPost.
        setOpmFosOperations();
		setMickeyFosOperations();
    }

    /**
     * Builds the ID whitelist checked when Mickey failover is enabled. It also creates the standby
     * name whitelist, so that list stays null until this method has run.
     */
    private void setMickeyFosOperations() {
        this.mickeyFosOperations = new ArrayList<>();
        this.mickeyFosOperations.add(auditFos);
        this.mickeyFosOperations.add(fetchMailServerSettings);
        this.mickeyFosOperations.add(getFosDetails);
        this.mickeyFosOperations.add(centralStandbyUpdateInProbe);
        this.mickeyFosOperations.add(standbyUpdateInCentralServer);
		this.mickeyFosOperations.add(getFailOver);
		this.mickeyFosOperations.add(copyfile);
		this.mickeyFosOperations.add(updateHealthCheckProgress);
        this.mickeyFosOperations.add(syncUpgradeManagerAdditionalServerDetails);
        this.mickeyFosOperations.add(sendmailAlertToActivePeer);
        this.mickeyFosOperations.add(auditFOSOperation);
        this.mickeyFosOperations.add(skipQPMOperation);
        this.mickeyFosOperations.add(fosReSyncStatus);
        this.mickeyFosOperations.add(checkFilePermissionsForUpgrade);
        // These operations are still served while this node is in standby. The check uses the raw
        // names, so each entry must spell its map key exactly.
        allowedOperationWhileStandby = new ArrayList<>();
        allowedOperationWhileStandby.add("getFosDetails");
        allowedOperationWhileStandby.add("updateHealthCheckProgress");
        allowedOperationWhileStandby.add("syncUpgradeManagerAdditionalServerDetails");
        allowedOperationWhileStandby.add("copyfile");
        allowedOperationWhileStandby.add("sendmailAlertToActivePeer");
        allowedOperationWhileStandby.add("skipQPMOperation");
        allowedOperationWhileStandby.add("fosReSyncStatus");
        allowedOperationWhileStandby.add("checkFilePermissionsForUpgrade");

    }

    /**
     * When isOpmFos is true, only these IDs pass. auditFos, fetchMailServerSettings, getFosDetails
     * and centralStandbyUpdateInProbe are absent, so that mode refuses them with 401.
     */
    private void setOpmFosOperations() {
        opmFosOperations = new ArrayList<>();
        opmFosOperations.add(checkHeartBeat);
        opmFosOperations.add(copyfile);
        opmFosOperations.add(getFailOver);
        opmFosOperations.add(registerStandByServer);
        opmFosOperations.add(listDirectory);
        opmFosOperations.add(unregisterStandByServer);
		opmFosOperations.add(shutDownProcess);
        opmFosOperations.add(doFailOver);
        opmFosOperations.add(licenseUpdateCheck);
        opmFosOperations.add(standbyUpdateInCentralServer);
        opmFosOperations.add(standbyProbeStatus);
        opmFosOperations.add(webNmsStarted);
        opmFosOperations.add(ZipMLModels);
        opmFosOperations.add(updateHealthCheckProgress);
        opmFosOperations.add(syncUpgradeManagerAdditionalServerDetails);
        opmFosOperations.add(sendmailAlertToActivePeer);
        opmFosOperations.add(auditFOSOperation);
        opmFosOperations.add(skipQPMOperation);
        opmFosOperations.add(fosReSyncStatus);
        opmFosOperations.add(checkFilePermissionsForUpgrade);
    }

    /**
     * GET never runs an operation. It writes the localized unsupported-method message with "POST"
     * substituted into it.
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response)  throws IOException, ServletException 
    { 
		ServletOutputStream out = response.getOutputStream();
		response.setContentType("text/html");
		out.println(MessageFormat.format(NmsUtil.GetString("webclient.api.xml.unsupportedmethod"), "POST"));
		
    }

    /**
     * Checks run in this order: edition, authentication, failover-mode gate, Mickey standby and
     * whitelist checks, then dispatch. Each rejection calls sendError and returns, so no branch
     * runs after a refusal.
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response)  throws IOException, ServletException 
    { 
        ServletOutputStream out = response.getOutputStream();
        response.setContentType("text/html");
        // The RMM edition refuses every request before any parameter is read.
        if (NmsUtil.isRMMEdition) {
			response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Unauthorised to access.");
			return;
		}
        // escapeHtml4 passes a null parameter through as null, so a missing operation resolves to
        // ID 0 below. Valid names contain only letters, so escaping leaves them unchanged.
        String operation = StringEscapeUtils.escapeHtml4(request.getParameter("operation"));
        // An empty foAuth is treated like a missing one and falls through to probe authentication.
        if (request.getParameter("foAuth") != null && !request.getParameter("foAuth").isEmpty()) {
            String foAuth = request.getParameter("foAuth");
            if(!BEFailOverManager.getInstance().isValidKey(foAuth)){
                response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Unauthorised to access.");
                return;
            }
        }else{
            // Without a failover key, the request may continue only if the operation is a
            // probe-to-central one. The probe headers must then also validate.
            if(!BEFailOverManager.getInstance().isProbeToCentralRequest(operation)){
                response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Unauthorised to access.");
                return;
            }
            String regionID = request.getHeader("regionID");
            String eeAuthKey = request.getHeader("eeAuthKey");
            if(regionID == null || eeAuthKey == null){    
                response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Parameters missing");
                return;
            }
            // The result has three states: null gives 403 (invalid key), false gives 401, and true
            // lets the request continue.
            Boolean isValidRequest = ProbeAuthenticationHandler.getInstance().validateAuthKey(regionID, eeAuthKey);
            if(isValidRequest == null){
                response.sendError(HttpServletResponse.SC_FORBIDDEN, "Invalid probe auth key");
                return;
            }
            if(!isValidRequest){
                response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Unauthorised to access.");
                return;
            }
        }
		// For example, "checkheartbeat" resolves to 1, while "CheckHeartBeat" resolves to 0 and
		// reaches no case.
		int operationID = operationNamevsID.containsKey(operation) ? operationNamevsID.get(operation) : 0;
        ITOMFosUtil itomFosUtil = ITOMFosUtil.getInstance();
        BEFailOverManager beFailOverManager = BEFailOverManager.getInstance();
        // If neither failover mode is active, only probe-to-central operations get through. Any
        // other operation is refused here.
        if(!beFailOverManager.isOpmFos() && !itomFosUtil.isMickeyFosEnabled() && !beFailOverManager.isProbeToCentralRequest(operation)){
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Access to the servlet is restricted.");
            return;
        }
		// Under OPM failover an unknown name (ID 0) is also refused, because 0 is never in the
		// list.
		if (beFailOverManager.isOpmFos() && !opmFosOperations.contains(operationID)) {
		    response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Access to the servlet operation is restricted.");
            return;
		}
		if (itomFosUtil.isMickeyFosEnabled()) {
            // if mickeyFOS is enabled   
			if (itomFosUtil.isInStandbyMode() && !allowedOperationWhileStandby.contains(operation)) {
				response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Access to the operation is restricted");
	            return;
			}
			if (!mickeyFosOperations.contains(operationID)) {
				// if requested operation's are not in the list of operations to be allowed
				response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Access to the operation has been restricted.");
	            return;
            } 
        }  
         // A null operation skips the switch, so the reply carries an empty body with a success
         // status.
         if (operation != null) 
         { // Reading the operation parameter.
             GenericBEAPI api = GenericBEAPIImpl.getInstance();
             String standbyID = null;
             // Each case writes a plain-text result to out, and an unmatched ID writes nothing.
             switch (operationID) { // Calling The Required for the operation .
				 case checkHeartBeat:
                                // The interval is printed as a decimal long on its own line.
                                long heartBeat = api.checkHeartBeat();
                                System.out.println("HeartBeat Interval from FailOverHelper .... "+heartBeat);
                                out.println(heartBeat);
                             break;
				 case copyfile:

                        // If fileName is missing, the response body is left empty.
                        String filename = request.getParameter("fileName");
                        if(filename != null)
                            copyFile(filename,response,request);
                             break;
				 case getFailOver:
                        // Prints true or false depending on whether the "FailOver" add-on is
                        // enabled in the license.
                        boolean isEnabled =  new LicenseUtil().isAddonEnabled("FailOver");
                        System.out.println("FailOver Interval from FailOverHelper .... " + isEnabled);
                        out.println(isEnabled);
                         break;
			     case  standbyUpdateInCentralServer:
		                    // The status text comes from updateStandbyStatusInCentral, either its
		                    // success message or its error message.
		                    String updateRes = updateStandbyStatusInCentral(request);
		                    out.println(updateRes);
		                break;
			     case standbyProbeStatus :
			    	 	String serverRole = request.getParameter("serverRole");
			    	 	String probeName= request.getParameter("probeName");
			    	 	// An empty map, meaning no NAT details for this probe and role, falls
			    	 	// straight through to "down".
			    	 	Map<String,String> probeNATProps = OpManagerDBUtil.getInstance().getProbeNATDetails(probeName,serverRole);
			    	 	if(probeNATProps.size()>0){
			    	 		// Only "http" in any case counts as plain HTTP. Any other stored
			    	 		// protocol, for example "HTTPS", is probed as HTTPS.
			    	 		boolean isHttps = (probeNATProps.get("natProtocol").equalsIgnoreCase("http") ? false: true);
			    	 		boolean isRunning = OpmCommonUtil.checkServerIsRunning(probeNATProps.get("natName"),probeNATProps.get("natPort"),isHttps);
			    	 		if(isRunning){
			    	 			out.print("running");
			    	 			// This break leaves the switch, so a running probe never also gets
			    	 			// "down".
			    	 			break;
			    	 		}
			    	 	}
			    		out.print("down");
			                break;
			     case webNmsStarted:
			    	     try{
			    	     		// Prints true once failoverProcessSet has no entries left. An
			    	     		// exception is only logged and writes nothing.
			    	     		out.println(BeginSmallProcess.failoverProcessSet.isEmpty());
			    	     }catch(Exception e){
			    	    	 e.printStackTrace();
			    	     }
			    	 	break;
			     case auditFos:
					String mode = request.getParameter("mode");
					String hostName = request.getParameter("hostName");
					// "alive" refreshes the caches and audits monitor mode, and "down" audits the
					// shutdown. Any other mode audits nothing, yet the success line below is
					// printed all the same.
					if("alive".equals(mode))
					{
						itomFosUtil.refreshActivatedNodesCache();
						itomFosUtil.updateSecondaryInstallDirToPrimary(); 
						itomFosUtil.auditFosMonitorMode(hostName);
					}
					else if("down".equals(mode))
					{
						itomFosUtil.auditFosDown(hostName);
					}
					out.println("Audit entry added successfully");
					// For server roles 2 and 6 the peer state is also pushed to central. "alive"
					// maps to STANDBY and every other mode maps to SHUTDOWN.
					if((itomFosUtil.getServerRole() == 2 || itomFosUtil.getServerRole() == 6 ))
					{
						itomFosUtil.sendProbeStatusToCentral(hostName, "alive".equals(mode) ? "STANDBY" : "SHUTDOWN");
					}
					// Boolean.valueOf gives false for a missing parameter, so the tray icon syncs
					// only when the value is "true", ignoring case.
					boolean syncTrayIcon = Boolean.valueOf(request.getParameter("syncTrayIcon"));
					if(syncTrayIcon) {
						itomFosUtil.syncTrayIcon(hostName);
					}
					break;
			     case getFosDetails:
			    	 // Two statuses are reported. On Windows both are folder write-access checks.
			    	 // Elsewhere, the peer folder is tested over SSH and the shared folder is
			    	 // mounted locally. A missing SHARED_FOLDER_PATH reports false for the shared
			    	 // folder.
			    	 JSONObject standbyObj = new JSONObject();
			    	 try {
			    		String sharedFolder = itomFosUtil.getFosParams().getProperty("SHARED_FOLDER_PATH");
			    		standbyObj.put("standbyServer_peerOpmFolderStatus", OSCheckUtil.isWindows() ? itomFosUtil.checkFolderWriteAccess(itomFosUtil.getPeerOpmFolderPath()) : itomFosUtil.testSSHConnection(FOSConstants.ServerType.PEER_SERVER));
			    		standbyObj.put("standbyServer_sharedFolderStatus", sharedFolder != null ? (OSCheckUtil.isWindows() ? itomFosUtil.checkFolderWriteAccess(sharedFolder) : itomFosUtil.doPrechecksAndMountSharedDirectoryInLocal()) : false);
			    		out.println(standbyObj.toString());
					} catch (JSONException e) {
						// A JSON error replies with an empty object, so the caller can always
						// parse the body.
						out.println("{}");
					}
			    	break;
				 case listDirectory :
                        // To find the existence of directory and if present to display the list of files present
                        // in that directory.
                         String rootDirectory = request.getParameter("rootDirectory");
                         if(rootDirectory != null 
                         )
                         {
                            // The parent-directory sequences are refused before the path is joined
                            // to the install root. isInsideRootDir then checks the canonical
                            // result as well.
                            if(rootDirectory.indexOf("..\\") != -1 || rootDirectory.indexOf("../") != -1){
								response.sendError(HttpServletResponse.SC_FORBIDDEN, "File format/path is not a valid one");
								return;
							}
                            // the given directory is relative to the install root
                            rootDirectory = PureUtils.rootDir + File.separator + rootDirectory;
                            File file = new File(rootDirectory);
                            if(!isInsideRootDir(file)){
								response.sendError(HttpServletResponse.SC_FORBIDDEN, "File format/path is not a valid one");
								return;
							}
                            // A directory that does not exist writes nothing. Otherwise the reply
                            // is its canonical path followed by every file below it, one per line.
                            if(file.exists())
                            {
                                String canonicalPath = file.getCanonicalPath();
								out.println(canonicalPath);
								getFilesListInDirectory(rootDirectory,out);
                           }
                         }
                             break;
				 case unregisterStandByServer :
                    try{
                        // Parameter names are case-sensitive: this branch reads "standbyProps",
                        // whereas registration reads "standbyprops".
                        standbyID = request.getParameter("standbyProps");
                        FailOverUtil.updateFailoverStatus(2, -1);
						// Only server role 2 reports the shutdown of its standby to central. A
						// failure there is logged, and the audit and unregister steps still run.
						if(NmsUtil.getServerRole() == 2)
						{
							try {
							BEServerData be = new BEServerData();
							be.setHostAddress(request.getParameter("standByHost"));
							be.setWebServerPort(Integer.parseInt(request.getParameter("standByPort")));
							be.setWebProtocol(request.getParameter("standByProtocol"));
							OpManagerFailoverUtil.sendStandbyStatusToCentral("SHUTDOWN",be,"STANDBY");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						addAuditEntry("webclient.audit.failover.standbyManualShutdown",true, request.getParameter("standByHost"));
                        api.unregisterForStandByServer(standbyID);
						
                    }catch(Exception e){}
                     break;
				 case registerStandByServer:

                     // Invalid JSON throws out of doPost. The HOSTNAME, WEBSERVER_PORT and
                     // WEBPROTOCOL keys are read below, and the port must parse as an int.
                     Properties standByProps = FailOverUtil.JSONObjectToProperties(new JSONObject(request.getParameter("standbyprops")));
                                 standbyID = api.registerForStandByServer(standByProps);
                                 // The ID is echoed to the standby. "-1" is the only value treated
                                 // as a refused registration.
                                 out.println(standbyID);

                    // The follow-up steps run only for an accepted registration, and each step's
                    // failure is contained.
                    if (!standbyID.equals("-1")) {
                        try {
                            // A failed settings check is only logged, so the status update and
                            // notifications still happen.
                            FailOverUtil.checkFailoverSettings(standByProps.getProperty("HOSTNAME"), Integer.parseInt(standByProps.getProperty("WEBSERVER_PORT")), standByProps.getProperty("WEBPROTOCOL"), false);
                        } catch (Exception e) {
                            e.printStackTrace();
                      }
                      FailOverUtil.updateFailoverStatus(2, 0);
					  if (NmsUtil.getServerRole() == 2 || NFAEEUtil.getInstance().isCollectorServer()) {
                         BEServerData be = new BEServerData();
                         be.setHostAddress(standByProps.getProperty("HOSTNAME"));
                         be.setWebServerPort(Integer.parseInt(standByProps.getProperty("WEBSERVER_PORT")));
                         be.setWebProtocol(standByProps.getProperty("WEBPROTOCOL"));
					     OpManagerFailoverUtil.sendStandbyStatusToCentral("STANDBY", be, "STANDBY");
					  }
                     // Mickey failover records its own monitor-mode audit. Otherwise a standard
                     // audit entry names the standby host.
                     if (itomFosUtil.isMickeyFosEnabled()) {
                        itomFosUtil.auditFosMonitorMode(standByProps.getProperty("HOSTNAME"));
                     }
                     else {
                        addAuditEntry("webclient.audit.failover.standbyMonitoring",true, standByProps.getProperty("HOSTNAME"));
					 }
                        
                    }
                    // Runs for every registration request, including ones that returned "-1".
                    AgentDetailsUtil.updateStandByServerDetails(request);
                    break;
                 case doFailOver:
						// The beserverdata JSON becomes the standby's server data. It is stored on
						// DoFailOver and forwarded to central for role 2.
						Properties standByProperties = FailOverUtil.JSONObjectToProperties(new JSONObject(request.getParameter("beserverdata")));
                        System.out.println(" standByProps .. " + standByProperties.toString());
                        DoFailOver failover = new DoFailOver();
                        try {
                            Runtime rt = Runtime.getRuntime();
                            // The standby shutdown hook is added before the restart. A failure to
                            // add it is only printed, and failover continues.
                            rt.addShutdownHook(StandbyShutDownHook.getInstance());
                        }
                        catch (Exception ex) {
                            System.out.println(" Exception while adding the StandbyShutdownHook . " + ex);
                        }
                        failover.setBEServerData(standByProperties);					    
						if(NmsUtil.getServerRole() == 2)
						{	
							OpManagerFailoverUtil.sendStandbyStatusToCentral("STANDBY",failover.getBEServerData(),null);
						}
                        addAuditEntry("webclient.audit.failover.standbyMonitoring",true);
                        // "success" is written before the restart is requested, so the reply is
                        // produced before the product goes down.
                        out.println("success");
                        OpManagerUtil.getInstance().restartTheProduct();
                     break;
				case shutDownProcess:
					 // The shutdown flag and STANDBY mode are set before any process is stopped.
					 NmsUtil.isShutdownRequestReceived = true;
					 FailOverUtil.setServerMode("STANDBY");
                     // The order vector comes from ShutDownServer. stopNMSSmallProcess may reorder
                     // it in place.
                     Vector shutDownProcess = new ShutDownServer().getRunProcessInterface();
                     try {
                          stopNMSSmallProcess(shutDownProcess);
                     }catch(Exception e) {
					     e.printStackTrace();
					 }
					 addAuditEntry("webclient.audit.failover.standbyPrimaryShutdown",true);
					 out.println("shutdownProcess Completed.");
			         SystemUtil.cout.println(NmsUtil.GetString("Primary server is up, so it goes to standby mode.")+"\n");
					 ConsoleOut.println(NmsUtil.GetString("Primary server is up, so it goes to standby mode.")+"\n");
                                      // The loop walks a clone, so stopping or cleaning up a
                                      // scheduler does not change the list being iterated. Each
                                      // failure is logged and the loop moves on.
                                      Vector schedulers = (Vector) (Scheduler.getSchedulerList().clone());
                                      for (int i = 0; i < schedulers.size(); i++) {
                                      try {
                                         Scheduler scheduler = (Scheduler) schedulers.get(i);
                                         // The heartbeat and failover schedulers are left running
                                         // so this node can keep watching its peer while in
                                         // standby.
                                         if((!(scheduler.getName()).equals("HeartBeatScheduler")) && !(scheduler.getName()).equals("SchedulerForFailOver")) {
                                               scheduler.stopThis();
                                               scheduler.cleanUp();
                                         }
                                      }
                                      catch (Exception exp) {
                            	          exp.printStackTrace();
                                     }  
                                   }
                                      
					// Sent last, after processes and schedulers are stopped. The mail itself goes
					// out on a separate thread.
					sendPrimaryStartedNotification();
					break;
                 case licenseUpdateCheck :
					System.out.println(" Is Registed License apply check.");
					// Prints the boolean from CheckLicense.
					out.println(CheckLicense.getInstance().isLicenseUpdate());
                    break;
                                 case ZipMLModels:
                                     try
                                     {
                                         // Old parts are deleted first, so a previous run that
                                         // produced more parts leaves no stale higher-numbered zip
                                         // behind.
                                         deleteOutputZipFile();
                                         zipOutputFolder();
                                         out.println("success");
                                     }
                                     catch(Exception e)
                                     {
                                         e.printStackTrace();
                                         out.println("failure");
                                     }
                                     break;
                                     
				 case fetchMailServerSettings:
                                     // The map is keyed by Integer, and key 1 is read as the
                                     // primary mail server. A null or empty map replies "{}".
                                     Map mailServerDetails = NmsUtil.mailServerDetailsHash;
                                     if(mailServerDetails == null || mailServerDetails.isEmpty()) {
                                               out.println("{}");
                                               break;
                                     }
                                     try{
                                    	 	// The properties are cloned so that replacing the
                                    	 	// password does not change the shared map.
                                    	 	Properties priMailServer = (Properties)((Properties)mailServerDetails.get(1)).clone();
                                    	 	String encryptedPswd = "";
                                    	 	// A missing or empty password is sent as is. Any other
                                    	 	// password is encrypted before it leaves the server.
                                    	 	if(!"".equals(priMailServer.getProperty("mailpassword","")))
                                    	 	{
                                    	 		encryptedPswd = new OpmPAMImpl().encryptdecryptPassword(priMailServer.getProperty("mailpassword"), "encrypt");
                                    	 		priMailServer.setProperty("mailpassword", encryptedPswd);
                                    	 	}
                                     		out.print(propertiesToJSONObject(priMailServer).toString());
                                     }catch(Exception e){
                                    	 out.println("{}");
                                     }
                                     break;
				 case centralStandbyUpdateInProbe : 
					 // parseBoolean gives false for a missing parameter, so only "true" takes the
					 // multi-node branch.
					 boolean isDRServer = Boolean.parseBoolean(request.getParameter("isDRServer"));
					 if(!isDRServer){
						 OpManagerFailoverUtil.getInstance().sendStandbyDetails(request.getParameter("host"), NmsUtil.getWebServerPort(),"AddStandby");
					 } else{
					     Properties serverDetails = itomFosUtil.getPrimaryAndSecondaryPointOfContact();
						 // Without point-of-contact details, the reply is "failure" and nothing is
						 // sent to the probes.
						 if (serverDetails == null || serverDetails.isEmpty()) {
							 out.println("failure");
							 return;
						 }
						 OpManagerFailoverUtil.getInstance().sendMultiNodeServerDetailsToProbes(serverDetails);
					 }
					 out.println("success");
					 break;
				  case updateHealthCheckProgress :
					try{
						// A missing or non-numeric code throws, and the reply becomes "failure.
						// Reason: " with the exception message.
						int healthStatusCode = Integer.parseInt(request.getParameter("healthStatusCode"));
						String progress = request.getParameter("progress");
						String healthCheckFailure = request.getParameter("healthCheckFailure");
						String serverMode = request.getParameter("serverMode");
						HealthCheckService.getInstance().updatePeerStatus(serverMode,String.valueOf(healthStatusCode),progress,healthCheckFailure);
						out.println("success");
					} catch(Exception e) {
						e.printStackTrace();
						out.println("failure. Reason: "+e.getMessage());
					}
					 break;
					case syncUpgradeManagerAdditionalServerDetails :
						try {
							long serverID = Long.parseLong(request.getParameter("serverID"));
							String serverMode = request.getParameter("serverMode");
							long buildNumber = Long.parseLong(request.getParameter("buildNumber"));
							String lastUpgradeTime = request.getParameter("lastUpgradeTime");
							String apmPluginBuildNumber = request.getParameter("apmPluginBuildNumber");
							boolean isApmPluginCompatible = Boolean.parseBoolean(request.getParameter("isApmPluginCompatible"));
							String apmPluginServerMode = request.getParameter("apmPluginServerMode");
							String remarks = request.getParameter("umRemarks");
							String buildVersion = request.getParameter("buildVersion");
							// apmPluginBuildNumber is parsed as an int here. A missing value
							// therefore fails the whole sync with a failure reply.
							UpgradeManagerUtil.getInstance().syncAdditionalServerDetails(serverID, serverMode, buildNumber, ITOMDBParamUtil.getInstance().getDBType(true), lastUpgradeTime, Integer.parseInt(apmPluginBuildNumber), isApmPluginCompatible, remarks, apmPluginServerMode,buildVersion);
							out.println("success");
						} catch (Exception e) {
							e.printStackTrace();
							out.println("failure. Reason: "+e.getMessage());
						}
						break;
					case sendmailAlertToActivePeer :
						try {	
							String type = request.getParameter("type");
							String host = request.getParameter("host");
							// Missing values default to "0" days and an empty reason. Nothing is
							// written on success.
							String totalSyncFailureInDays = (request.getParameter("totalSyncFailureInDays")!= null) ? request.getParameter("totalSyncFailureInDays") : "0";
							String possibleReason = (request.getParameter("possibleReason")!= null) ? request.getParameter("possibleReason") : "";
							RobocopyFileSyncFailureHandler.getInstance().sendSyncFailureEmail(type,totalSyncFailureInDays,possibleReason,host);
						} catch (Exception e) {
							e.printStackTrace();
							out.println("failed to send mail : "+ e.getMessage());
						}
					    break;
					case auditFOSOperation :
						try {	
							String status = request.getParameter("status");
							// The status is used as the audit key, and addAuditEntry resolves its
							// operation ID from the audit map.
							addAuditEntry(status,true);
						} catch (Exception e) {
							e.printStackTrace();
							out.println("failed to Audit : "+ e.getMessage());
						}
						break;
					case skipQPMOperation :
						try {
							// The file is created when absent so the load below has a file to
							// open. It lives directly under CONF_ACTUALDIR.
							File skipQPMOperationFile = new File(FileConstants.CONF_ACTUALDIR + "skip_qpm_pre_check.properties");
							if(!skipQPMOperationFile.exists()) {
								skipQPMOperationFile.createNewFile();
							}
							Properties properties = new Properties();
							try (FileInputStream fis = new FileInputStream(skipQPMOperationFile)) {
								properties.load(fis);
								// A missing isEnabled makes setProperty throw
								// NullPointerException, so the reply is "Failure: null" and the
								// file is not rewritten.
								properties.setProperty("IS_ENABLED", request.getParameter("isEnabled"));
								// Rewriting stores every key that was loaded plus IS_ENABLED, so
								// other settings in the file are kept.
								try (FileOutputStream fos = new FileOutputStream(skipQPMOperationFile)) {
									properties.store(fos, "");
								}
							}
							out.println("Success");
						} catch (Exception e) {
							out.println("Failure: "+e.getMessage());
						}
						break;
					case fosReSyncStatus :
						try {
							// The status must parse as an int. Otherwise the reply is "Failure:"
							// with the exception message.
							ITOMFosUtil.getInstance().generateNotificationForFileSync(Integer.parseInt(request.getParameter("status")), request.getParameter("serviceIP"));
							out.println("Success");
						} catch (Exception e) {
							out.println("Failure: "+e.getMessage());
						}
						break;
					case checkFilePermissionsForUpgrade :
						try {
							// Builds below 128678 write nothing, and the caller gets an empty
							// body.
							long buildNumber = Long.parseLong(NmsWrapperUtil.getBuildNumber());
							if (buildNumber >= 128678) {
								String uniqueId = request.getParameter("uniqueId");
								// The OS is detected from the os.name property, matching "windows"
								// in any case.
								boolean isWindows = System.getProperty("os.name").trim().toLowerCase(Locale.ENGLISH).contains("windows");
								out.write(ExePpmCommonUtil.getInstance().checkFilePermissionsForUpgrade(uniqueId,isWindows).getBytes(StandardCharsets.UTF_8));
								out.flush();
							}
						} catch (Exception e) {
							out.println("Failure: "+e.getMessage());
						}
						break;
             }
        }


    }
        /**
         * Deletes output_1.zip through output_42.zip in MLModels. The pattern accepts 1-9 or
         * 10-42, so output_7.zip is deleted while output_0.zip and output_43.zip stay. If the
         * folder is missing, listFiles returns null and the loop throws, which doPost reports as
         * "failure".
         */
        private void deleteOutputZipFile() throws Exception
        {
            String mlModels = PureUtils.rootDir + File.separator + "MLModels";
            File dir = new File(mlModels);
            File outputZipFiles[] = dir.listFiles();
            for(File zipFile : outputZipFiles) {
                String zipFileName = zipFile.getName();
                // The canonical path is also required to start with the MLModels path before a
                // matching name is deleted.
                if (zipFile.getCanonicalPath().startsWith(mlModels) && Pattern.matches("output_([1-9]|1[0-9]|2[0-9]|3[0-9]|4[0-2])(\\.)zip", zipFileName)) {
                    zipFile.delete();
                }
            }
        }

        /**
         * Zips every file under MLModels/output into parts named output_1.zip, output_2.zip and so
         * on, starting a new part once the running size reaches 100 MB. Example with files of 60,
         * 50 and 30 MB: 60 stays in part 1. Adding 50 brings the total to 110, which opens part 2
         * and resets the counter to 0, and that file goes into part 2. Adding 30 gives 30, so it
         * also goes into part 2.
         */
        private void zipOutputFolder() throws Exception
        {
            FileOutputStream fos = null;
            ZipOutputStream zos = null;
            FileInputStream fis = null;
            // Errors are collected in this flag so that streams are closed before a single
            // exception is thrown at the end.
            boolean throwException = false;
            long MAX_SIZE = 100 * 1024 * 1024; // 100 MB
            long currentSize = 0L;
            int zipNumber = 1;
            String outputZip = PureUtils.rootDir + File.separator + "MLModels" + File.separator + "output";
            try
            {
                File inputFolder = new File(PureUtils.rootDir + File.separator + "MLModels" + File.separator + "output");
                // The post-increment makes the first part _1 and leaves zipNumber at 2 for the
                // next part.
                File outputFolderZIP = new File( outputZip + "_" + (zipNumber++) + ".zip");

                List<String> allModels = new ArrayList<>();
                // The file list is collected up front by recursion, so sizes are counted file by
                // file as they are zipped.
                getAllModelFiles(inputFolder,allModels);
                fos = new FileOutputStream(outputFolderZIP);
                zos = new ZipOutputStream(fos);
                for(String modelPath : allModels) {
                    File f = new File(modelPath);
                    currentSize += f.length();
                    if(currentSize >= MAX_SIZE) {
                        try {
                            zos.closeEntry();
                            if (zos != null) {
                                zos.close();
                            }
                            if (fos != null) {
                                fos.close();
                            }
                            File newFile = new File(outputZip + "_" + (zipNumber++) + ".zip");
                            fos = new FileOutputStream(newFile);
                            zos = new ZipOutputStream(fos);
                            currentSize = 0;
                        }
                        catch(Exception ee) {
                            throwException = true;
                            ee.printStackTrace();
                        }
                    }
                    // Entry names are relative to MLModels, so rootDir/MLModels/output/a/m.bin
                    // becomes "output/a/m.bin" (with the platform separator).
                    ZipEntry ze = new ZipEntry(modelPath.substring(inputFolder.getParentFile().getAbsolutePath().length() + 1,modelPath.length()));
                    zos.putNextEntry(ze);
                    fis = new FileInputStream(modelPath);
                    byte[] buffer = new byte[4096];
                    int len;
                    while ((len = fis.read(buffer)) > 0) {
                        zos.write(buffer, 0, len);
                    }
                    zos.closeEntry();
                    fis.close();
                }
            }
            catch(Exception e) {
                throwException = true;
                e.printStackTrace();
            }
            finally
            {
                try {
                    if (zos != null) {
                        zos.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                    if(fis != null) {
                        fis.close();
                    }
                } catch (Exception ex) {
                    throwException = true;
                    ex.printStackTrace();
                }
            }
            // Every failure surfaces as one generic "failure" exception, and doPost reports it as
            // "failure".
            if (throwException) {
                throw new Exception("failure");
            }
        }

        /**
         * Adds absolute paths of all files below the folder, recursing into subfolders. A folder
         * that does not exist leaves the list unchanged.
         */
        private void getAllModelFiles(File outputFolder, List<String> allModels) throws Exception
        {
            if(outputFolder.exists()) {
                File[] allModelFiles = outputFolder.listFiles();
                for (File model : allModelFiles) {
                    if (model.isFile()) {
                        allModels.add(model.getAbsolutePath());
                    } else {
                        getAllModelFiles(model, allModels);
                    }
                }
            }
        }
        /**
         * Every entry becomes a JSON field keyed by the key's string form, with the value stored
         * as it is.
         */
        private JSONObject propertiesToJSONObject(Properties prop) throws Exception{
        	JSONObject jsonObj = new JSONObject();
        	for ( Iterator iterator = prop.entrySet().iterator(); iterator.hasNext(); ) {
        		Map.Entry entry = (Map.Entry)iterator.next();
        		Object value = entry.getValue();
        		jsonObj.put(entry.getKey().toString(), value);
        	}
        	return jsonObj;
        }
	private void sendPrimaryStartedNotification()
	{
		Properties primaryDetails = FailOverUtil.getFailoverDetails().get("Primary Server");
		final Map message = new HashMap();
		message.put("subject", NmsUtil.GetString("webclient.failover.primary.started.subject"));
		message.put("message", MessageFormat.format(NmsUtil.GetString("webclient.failover.primary.started.msg"),
												(primaryDetails.getProperty("Protocol")+"://"+primaryDetails.getProperty("Host")+ ":" +primaryDetails.getProperty("Port"))));
		Thread t1=new Thread(new Runnable(){
			public void run(){
				FailOverUtil.sendMailToAdministrator(message);
			}
		});
		t1.start();
	}

    /**
     * Prints every file below the directory as canonical path plus name, recursing into
     * subdirectories. A directory that does not exist or cannot be canonicalized prints nothing. A
     * failure on one entry is logged and the rest are still listed.
     */
    private void getFilesListInDirectory(String sourceDirectory,ServletOutputStream out)
    {
            // Backslashes become forward slashes before the File is built, so Windows-style
            // relative paths resolve on either platform.
            sourceDirectory = sourceDirectory.replace('\\','/');
            File sourcefile = new File(sourceDirectory);
            if(!sourcefile.exists())
                return;
            String canonicalPath = null;
            try {
                canonicalPath = sourcefile.getCanonicalPath();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            String[] listOfFiles = sourcefile.list();
            for (int i = 0; listOfFiles != null && i < listOfFiles.length; i++)
            {
                try
                {
                    File	file 		= new File(canonicalPath+File.separator+listOfFiles[i]);
                    if (file.isDirectory())
                    {
                        getFilesListInDirectory(canonicalPath+File.separator+listOfFiles[i],out);
                    }else
                        out.println(canonicalPath+File.separator+listOfFiles[i]);
                }catch(Exception ex){
                    System.out.println("Exception ex "+ex);
                }

            }
    }


    /**
     * Flow: refuse parent-directory sequences, send the configured upgrade pack through
     * copyPPMFile, then resolve the name under the install root. A path outside the root gives
     * 403, and a missing file returns an empty body. Files up to MAXFILELENGTH are read fully into
     * memory and written out. Larger files get 403.
     */
    private void copyFile(String fileName,ServletResponse response ,HttpServletRequest request) throws IOException {

        try {
        if(fileName.indexOf("..\\") != -1 || fileName.indexOf("../") != -1){
			((HttpServletResponse)response).sendError(HttpServletResponse.SC_FORBIDDEN, "File format/path is not a valid one");
			return;
		}
		String ppmFileName = "";
		// A .ppm name counts as the upgrade pack only when it equals the folder prefix plus
		// PPM_NAME from the matching properties file, ignoring case. For example, with PPM_NAME
		// x.ppm, "UpgradeManager" + separator + "x.ppm" goes to copyPPMFile.
		if(fileName != null && !fileName.isEmpty() && fileName.toLowerCase().endsWith(".ppm"))
		{
			String opmPPMRelPath = "UpgradeManager"+File.separator;
			String apmPPMRelPath = "AppManager"+File.separator+"UpgradeManager"+File.separator;
			
			if (fileName.startsWith(opmPPMRelPath)) {	ppmFileName = opmPPMRelPath + readProperty(UpgradeManagerConstants.PPM_PROPERTIES).getProperty("PPM_NAME",""); }
			else if(fileName.startsWith(apmPPMRelPath)) {	ppmFileName = apmPPMRelPath + readProperty(AppManagerUpgradeUtil.Constants.APM_PPM_PROPERTIES).getProperty("PPM_NAME","");	}
		}
        	if(ppmFileName.equalsIgnoreCase(fileName))
        	{
        		copyPPMFile(request,response);
        		return;
        	}
        	// Every non-pack name is taken as relative to the install root.
        	fileName  = PureUtils.rootDir + File.separator + fileName;
            if(!isInsideRootDir(new File(fileName))) {
                ((HttpServletResponse)response).sendError(HttpServletResponse.SC_FORBIDDEN, "File format/path is not a valid one");
                return;
            }
            if(!(new File(fileName).exists())) {
                return;
            }
            fileName = fileName.replace('\\','/');
			// The content length is set from the file size before the size limit is checked.
			response.setContentLength((int)(new File(fileName)).length());
            File file = new File(fileName);
                           if(file.length() <= MAXFILELENGTH)
                           {
                                BufferedInputStream in = new BufferedInputStream(new FileInputStream(fileName));
                                // The whole file is buffered in memory before anything is written,
                                // up to 500 MB.
                                ByteArrayOutputStream outStream = new ByteArrayOutputStream(512);
                                int val;
                                while ((val = in.read()) != -1)
                                {
                                    outStream.write(val);
                                }
								in.close();
                                ServletOutputStream out = null;
								if(response instanceof HttpServletResponse)
								{
									HttpServletResponse httpResponse = (HttpServletResponse)response;
									// The fileLength header carries the size as decimal text, in
									// addition to the content length.
									httpResponse.addHeader("fileLength", ""+file.length());
									httpResponse.addHeader("content-Type", "text/html");
									out = httpResponse.getOutputStream();
								}
								else
								{
									 out = response.getOutputStream();
								}
                                 outStream.writeTo(out);
                            } else {
                                 System.out.println(" FailOverHelperServlet :::::: copyFile() :: file size exceed for file "+fileName);
                                 ((HttpServletResponse)response).sendError(HttpServletResponse.SC_FORBIDDEN, "File size exceeds the limit");
                            }
                    } catch(Exception ex) {
                         System.out.println("Exception while reading the file "+fileName);
                         // An error status can only be sent while the response is not yet
                         // committed. Otherwise only the log line is written.
                         if(!response.isCommitted())
                             ((HttpServletResponse)response).sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Exception while reading the file");
                    }
    }

   /**
    * Updates the existing FailOverDetails row for this customer and role, or inserts one when none
    * exists and the probe is known. It then records the shared folder and, for existing STANDBY
    * rows, clears upgrade status and asks for a health check. Any exception turns the returned
    * text into the error message.
    */
   private  String updateStandbyStatusInCentral(HttpServletRequest request){
	   boolean isFailOverExist = false;
	   Long moid =-1l;
	   String status = "Successfully standby status updated.";
	   try {
		   Map operationsMap = OpManagerServerUtil.auditOperations;
		   isFailOverExist = getFailOverDetails(request);
		   moid = getMOID(request);
			if (isFailOverExist) {
				updateFailOverDetails(request);
			} else {
				if (moid != -1) {	// only probes known to central get a FailOverDetails entry
					insertFailOverDetails(request, moid);
					if (request.getParameter("probeNATProtocol") != null && request.getParameter("probeNATProtocol").equals("https")) {
						String serverRole = request.getParameter("serverRole");
						// Maps the role to a target suffix: PRIMARY gives _PRIMARY, STANDBY gives
						// _SECONDARY, DR_PRIMARY gives _DR_PRIMARY, and any other value gives
						// _DR_SECONDARY.
						String targetIdentifierSuffix = "_" + (serverRole.equals("PRIMARY") ? "PRIMARY" : serverRole.equals("STANDBY") ? "SECONDARY" : serverRole.equals("DR_PRIMARY") ? "DR_PRIMARY" : "DR_SECONDARY");
                                                String regionName=OpmeeHandler.getInstance().getProbeName(String.valueOf(moid));
						EEWhitelistHNVUtil.getInstance().addStanbyHostForWhitelisting(regionName + targetIdentifierSuffix, request.getParameter("probeNATName"));
					}
					AuditUtil.getInstance().doAudit("opm.audit.probe.add", MessageFormat.format(NmsUtil.GetString("opm.audit.probe.standby.add"),
																							request.getParameter("customerName")), 3,
																							"-1"); //No I18N
				}
			}
			String probeSharedFolder = null;
			// The Windows folder wins when both are given. When neither is given, no shared-folder
			// update happens.
			if (request.getParameter("windowsSharedFolder") != null && !request.getParameter("windowsSharedFolder").isEmpty()) {
				probeSharedFolder = request.getParameter("windowsSharedFolder");
			} else if (request.getParameter("linuxSharedFolder") != null && !request.getParameter("linuxSharedFolder").isEmpty()) {
				probeSharedFolder = request.getParameter("linuxSharedFolder");
			}
			if (probeSharedFolder != null) {
				ITOMFosUtil.getInstance().updateProbeSharedFolderDetails(moid, probeSharedFolder);
			}
			// The MOID is read again if the first lookup found none, before being used by the
			// upgrade steps.
			if (moid == -1) {
				moid = getMOID(request);
			}
			// Upgrade cleanup and health-check requests run only when the row already existed and
			// the status is STANDBY, ignoring case.
			if (isFailOverExist && "STANDBY".equalsIgnoreCase(request.getParameter("status"))) {
				UpgradeManagerUtil.getInstance().checkAndClearUpgradeStatus(moid, request.getParameter("serverRole"), null, true, request.getParameter("umRemarks"));
				UpgradeManagerUtil.getInstance().checkAndSendHealthCheckRequestToProbes(moid, request.getParameter("serverRole"));
			}
	   } catch (Exception ex) {
		   ex.printStackTrace();
		   status = "Error when standby status updated in central.";
	   }
	   return status;
   }

    /**
     * Returns true when a FailOverDetails row exists for this customer and server role. The MSP
     * edition (when not RMM) matches the probe by managed-object name. Other editions join through
     * CustomerInfo. A SQL error returns false.
     */
    private boolean getFailOverDetails(HttpServletRequest request) {
        String query = "SELECT * from FailOverDetails where ID=(Select MOID from ManagedObject," +
                "RegionalServerInfo,CustomerInfo where ManagedObject.NAME=RegionalServerInfo.NAME and " +
                "RegionalServerInfo.NAME=CustomerInfo.CUSTOMERNAME AND CUSTOMERNAME=?) AND SERVERMODE=?";
        if(NmsUtil.isMSPEdition && !NmsUtil.isRMMEdition){
            query = "SELECT * from FailOverDetails where ID=(SELECT MOID from ManagedObject,RegionalServerInfo where " +
                    "ManagedObject.NAME=RegionalServerInfo.NAME AND ManagedObject.NAME=?) AND SERVERMODE=?";
        }
        PreparedStatement stmt = null;
        boolean isFailOverExist = false;
        ResultSet rs=null;
        try {
            stmt = NmsUtil.relapi.getConnection().prepareStatement(query);
            stmt.setString(1, request.getParameter("customerName"));
            stmt.setString(2, request.getParameter("serverRole"));
            rs=stmt.executeQuery();
			if (rs.next()) {
                isFailOverExist = true;
            }
        } catch (SQLException exp) {
            exp.printStackTrace();
        } finally {
            try {
			   if(rs!=null)
				   rs.close();
			   if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isFailOverExist;

    }

    /**
     * Returns the MOID of the managed object for the customerName parameter, using the same
     * edition rule as getFailOverDetails. It returns -1 when nothing matches or the query fails.
     */
    private Long getMOID(HttpServletRequest request) {
        String query = "Select MOID from ManagedObject,RegionalServerInfo,CustomerInfo where ManagedObject.NAME=RegionalServerInfo.NAME and " +
                "RegionalServerInfo.NAME=CustomerInfo.CUSTOMERNAME AND CUSTOMERNAME=?";
        if(NmsUtil.isMSPEdition && !NmsUtil.isRMMEdition){
            query = "Select MOID from ManagedObject,RegionalServerInfo where ManagedObject.NAME=RegionalServerInfo.NAME AND ManagedObject.NAME=?";
        }
        PreparedStatement stmt = null;
        Long moid = -1l;
        ResultSet rs=null;
        try {
            stmt = NmsUtil.relapi.getConnection().prepareStatement(query);
            stmt.setString(1, request.getParameter("customerName"));
            rs = stmt.executeQuery();
            if (rs.next()) {
                moid = rs.getLong("MOID");
            }
        } catch (SQLException exp) {
            exp.printStackTrace();
        } finally {
            try {
			  if(rs!=null)
				  rs.close();
              if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return moid;
    }

    /**
     * Writes the new status only when checkDBBeforeUpdate says it differs from the stored one. A
     * repeated status therefore causes no update and no cache refresh.
     */
    private void updateFailOverDetails(HttpServletRequest request) {
		if (checkDBBeforeUpdate(request)) {
			String query = "UPDATE FailOverDetails SET STATUS= ? where ID=(Select MOID from ManagedObject," +
					"RegionalServerInfo,CustomerInfo where ManagedObject.NAME=RegionalServerInfo.NAME and RegionalServerInfo.NAME=CustomerInfo.CUSTOMERNAME AND CUSTOMERNAME= ? ) AND SERVERMODE= ?";
			if(NmsUtil.isMSPEdition && !NmsUtil.isRMMEdition){
				query ="UPDATE FailOverDetails SET STATUS= ? where ID=(Select MOID from ManagedObject,RegionalServerInfo where" +
						" ManagedObject.NAME=RegionalServerInfo.NAME AND ManagedObject.NAME=?) AND SERVERMODE= ?";
			}
                        // This runs before the UPDATE, so isServerActive still sees the old
                        // status. A down alert is sent only for a move from ACTIVE to SHUTDOWN,
                        // and only when immediateCommLossAlert is "true" on a central server.
                        if (NmsUtil.isOPMCentral_OR_OPMPlusCentral && "true".equals(System.getProperty("immediateCommLossAlert", "false")) && "SHUTDOWN".equals(request.getParameter("status")) && request.getParameter("customerName") != null && isServerActive(request)) { // updating down status only if server is already in active status
                                ITOMRegionalServerTesterExt.getInstance().sendProbeDownStatus(request.getParameter("customerName"));
                        }
			try (PreparedStatement stmt = NmsUtil.relapi.getConnection().prepareStatement(query)) {
                // The cache gets state 1 for every status except ACTIVE, which gets 5.
                int state = 1;
				stmt.setString(1, request.getParameter("status"));
				stmt.setString(2, request.getParameter("customerName"));
				stmt.setString(3, request.getParameter("serverRole"));
				stmt.executeUpdate();
				if("ACTIVE".equals(request.getParameter("status"))){
					state = 5;
				}
				DistributedNocUtil.getInstance().updateCache(state, request.getParameter("customerName"), request.getParameter("status"), request.getParameter("serverRole") );
			} catch (SQLException exp) {
				exp.printStackTrace();
			}
		}
                
    }
        
        /**
         * Returns true only when the stored status for this customer and role is ACTIVE, ignoring
         * case. This query always uses the CustomerInfo join, whatever the edition.
         */
        private boolean isServerActive(HttpServletRequest request) {
        	String query = "SELECT * from FailOverDetails where ID=(Select MOID from ManagedObject," + "RegionalServerInfo,CustomerInfo where ManagedObject.NAME=RegionalServerInfo.NAME and " + "RegionalServerInfo.NAME=CustomerInfo.CUSTOMERNAME AND CUSTOMERNAME=?) AND SERVERMODE=?"; 
        	ResultSet rs = null;
        	try (PreparedStatement stmt = NmsUtil.relapi.getConnection().prepareStatement(query)) {
        		stmt.setString(1, request.getParameter("customerName"));
        		stmt.setString(2, request.getParameter("serverRole"));
        		rs=stmt.executeQuery();
        		if (rs.next()) {
                            String status = rs.getString("STATUS");
                            if ("ACTIVE".equalsIgnoreCase(status)) {
                                return true;
                            }
                        }              
        	} catch (SQLException exp) {
        		exp.printStackTrace();
        	} finally {
        		try {
        			if(rs!=null)
        				rs.close();
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
        	}
                return false;
        }
        
     


	/**
	 * Returns false when a row already has this exact status, so the caller skips the update. It
	 * returns true otherwise, including when the query fails.
	 */
	private boolean checkDBBeforeUpdate(HttpServletRequest request) {
		String query = "SELECT * from FailOverDetails where ID=(Select MOID from ManagedObject," +
				"RegionalServerInfo,CustomerInfo where ManagedObject.NAME=RegionalServerInfo.NAME and RegionalServerInfo.NAME=CustomerInfo.CUSTOMERNAME AND CUSTOMERNAME=?) AND SERVERMODE=? AND STATUS=?";
		if(NmsUtil.isMSPEdition && !NmsUtil.isRMMEdition){
			query ="SELECT * from FailOverDetails where ID=(Select MOID from ManagedObject,RegionalServerInfo where" +
					" ManagedObject.NAME=RegionalServerInfo.NAME AND ManagedObject.NAME=?) AND SERVERMODE=? AND STATUS=?";
		}
		ResultSet rs = null;
		try (PreparedStatement stmt = NmsUtil.relapi.getConnection().prepareStatement(query)) {
			stmt.setString(1, request.getParameter("customerName"));
			stmt.setString(2, request.getParameter("serverRole"));
			stmt.setString(3, request.getParameter("status"));
			rs=stmt.executeQuery();
			if (rs.next()) {
				return false;
			}
		} catch (SQLException exp) {
			exp.printStackTrace();
		} finally {
			try {
				if(rs!=null)
					rs.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * Inserts the row by column position, so the seven values must follow the table's column
	 * order. The port must parse as an int, and the last column is always 0.
	 */
	private void insertFailOverDetails(HttpServletRequest request, long probeID) {
		String query = "Insert into FailOverDetails values (?, ?, ?, ?, ?, ?, ?)";
		PreparedStatement stmt = null;
		try {
            int state = 1;
			stmt = NmsUtil.relapi.getConnection().prepareStatement(query);
			stmt.setString(1,request.getParameter("probeNATName"));
			stmt.setString(2,request.getParameter("probeNATProtocol"));
			stmt.setInt(3,Integer.parseInt(request.getParameter("probeNATPort"))); //port
			stmt.setString(4,request.getParameter("status")); //status
			stmt.setString(5,request.getParameter("serverRole"));
			stmt.setLong(6,probeID);
			stmt.setInt(7,0);
			stmt.execute();
			if("ACTIVE".equals(request.getParameter("status"))) {
				state = 5;
			}
			// The cache gets state 5 for an ACTIVE status and 1 otherwise, along with the NAT
			// details.
			DistributedNocUtil.getInstance().updateCache(state,request.getParameter("customerName"), request.getParameter("status"), request.getParameter("serverRole"), request.getParameter("probeNATProtocol"), request.getParameter("probeNATName"), Integer.parseInt(request.getParameter("probeNATPort")));
		} catch (SQLException exp) {
                    exp.printStackTrace();
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }

    /**
     * Cleans up resources and stops heartbeat tasks, then shuts down each registered process from
     * the last entry of the order to the first. It then removes the print-message shutdown hook
     * and clears the command and module registries. It always returns true, and one process
     * failing to stop does not halt the rest.
     */
    private boolean stopNMSSmallProcess(Vector shutdownOrder)
    {
        RunProcessInterface rpi = null;
        String key = null;
        OpManagerResourceCleanUp.resourceCleanUp();
        BEFailOverManager.getInstance().stopHeartBeatTasks();
        if(NmsUtil.getServerRole() == 2)
        {
            // move OpManagerProcess to the Collector's place in the shutdown order
            int collectorLocation = shutdownOrder.indexOf("com.adventnet.nms.poll.Collector");
            shutdownOrder.remove("com.adventnet.me.opmanager.server.OpManagerProcess");
            shutdownOrder.add(collectorLocation, "com.adventnet.me.opmanager.server.OpManagerProcess");
        }
        // processes are stopped from the last one to the first one
        for (int i = shutdownOrder.size() - 1; i >= 0; i--)
        {
            key = (String) shutdownOrder.elementAt(i);
            // Keys with no registered module are skipped silently.
            rpi = NmsUtil.runProcessModules.get(key);
            if(rpi != null)
            {
                try {
                    rpi.shutDown();
                    System.out.println("Process :::: " + key.substring(key.lastIndexOf(".") + 1) + " Stopped. ");
                } catch(Exception e1) {
                    System.out.println("Exception caught in ShutDown of  RunProcessInterface " + e1);
                    System.out.println("Process : " + key.substring(key.lastIndexOf(".") + 1) + " Failed . ");
                }
            }
        }
        Runtime rt = Runtime.getRuntime();
        rt.removeShutdownHook(PrintMessage.shutdown);
        RunProcessSmall.commandList.clear();
        NmsUtil.runProcessModules.clear();
        return true;
    }

    /**
     * Records the audit against this server's own host name.
     */
    static void addAuditEntry(String operation , boolean flag)
    {
		addAuditEntry(operation, flag, FailOverUtil.getLocalHostName());
    }

    /**
     * Resolves the operation ID from the audit map, so an unknown key is stored as the text
     * "null". A true flag gives level 3 with the plain description. A false flag gives level 1
     * with " - Failed" appended.
     */
    static void addAuditEntry(String operation , boolean flag, String host)
    {
        Map operationsMap = OpManagerServerUtil.auditOperations;
        Properties auditProps = new Properties();

        auditProps.put("OPERATIONID",""+(operationsMap.get(operation)));
        auditProps.put("TIME",""+System.currentTimeMillis());
		auditProps.put("USERNAME", "System");
        auditProps.put("CLIENTADDRESS", host);
        auditProps.put("MOID", "-1");
        if(flag) {
            auditProps.put("DESCRIPTION", NmsUtil.GetString(operation));
            auditProps.put("LEVEL", 3);
        } else {
            auditProps.put("DESCRIPTION", (NmsUtil.GetString(operation)+" - Failed"));
            auditProps.put("LEVEL", 1);
        }

        AuditUtil.getInstance().auditEntry(auditProps);

    }


       /**
        * The request body holds a serialized PPMObject. ID 100 starts a session: a new PPMProvider
        * replaces and closes any handler stored under -1, and the reply carries ID 200. Any other
        * ID is handed to the stored handler. The reply is framed as a 4-byte big-endian length
        * followed by the bytes, with length 0 when there is no data.
        */
       private void copyPPMFile(HttpServletRequest request, ServletResponse httpResponse) throws IOException {
    	   DataOutputStream dos = null;
    	   HttpServletResponse response = (HttpServletResponse)httpResponse;
    	   try{
    		   PPMObject ppmObject = PPMObject.deSerializeObject(request.getInputStream());
    		   int requestId = ppmObject.getId();
    		   byte[] responseData = null;
    		   if(requestId == 100)
    		   {
    				PPMProvider reqHandler = new PPMProvider(request.getRemoteHost(), "",-1L);
    				
    				if(PPMProvider.probeHandlers.containsKey(-1))
    				{
    					PPMProvider probeObj = PPMProvider.probeHandlers.get(-1);
    					probeObj.close();
    					
    				}
    				PPMProvider.probeHandlers.put(-1, reqHandler);
    				response.setStatus(HttpServletResponse.SC_OK);
    		        PPMObject sendPPMObject = new PPMObject();
    				sendPPMObject.setId(200);
    		        responseData =  PPMObject.serializeObject(sendPPMObject);
    		   }
    		   else
    		   {
    				// If no session was started, the stored handler is null. The call then throws
    				// and the client gets a 500 when the response is not yet committed.
    				PPMProvider primaryPPMHandler = PPMProvider.probeHandlers.get(-1);
    				responseData = primaryPPMHandler.process(ppmObject);
    		   }
    		   int length = 0;
    		   if(responseData != null)
    		   {
    		      length = responseData.length;
    		   }
    		   else
    		   {
    		      responseData = new byte[0];
    		   }
    		   dos = new DataOutputStream(response.getOutputStream());
    		   dos.writeInt(length);
    		   dos.flush();	    
    		   dos.write(responseData);
    		   dos.flush();  
    	   }
    	   catch(Exception e)
    	   {
    		   e.printStackTrace();
    		   if(!response.isCommitted())
    			   response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Upgrade pack transfer failed");
    	   }
    	   finally
    	   {
			 try {
				if(dos != null)
					dos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
    	   }
       }
       
    /**
     * Compares canonical paths, so "." and symbolic-link segments are resolved first. The trailing
     * separator keeps a sibling such as /opt/app2 from matching a root of /opt/app, while the root
     * itself still matches.
     */
    private static boolean isInsideRootDir(File file) throws IOException {
        String base = new File(PureUtils.rootDir == null ? "" : PureUtils.rootDir).getCanonicalPath();
        String target = file.getCanonicalPath();
        String basePrefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(basePrefix);
    }

   	/**
   	 * Returns null when the file cannot be opened. It returns partly loaded properties when load
   	 * fails partway. copyFile calls getProperty on the result, so a null makes it answer with a
   	 * 500.
   	 */
   	private Properties readProperty(String filePath) {
		Properties props = null;
		try (FileReader fileReader = new FileReader(new File(filePath))){
			props = new Properties();
			props.load(fileReader);
		}
		catch (Exception ex) {
                      ex.printStackTrace();
                }
		return props;
	}


    /**
     * These IDs tie together the map, both whitelists and the switch cases. Each must stay unique,
     * and the gaps in the numbering match no operation here.
     */
    private static final int checkHeartBeat     = 1;
    private static final int copyfile           = 2;
    private static final int getFailOver        = 3;
    private static final int registerStandByServer = 4;
    private static final int listDirectory       = 5;
    private static final int unregisterStandByServer= 6;
    private static final int shutDownProcess     = 8;
    private static final int doFailOver          = 9;
    private static final int licenseUpdateCheck	= 12;
    private static final int standbyUpdateInCentralServer = 15;
    private static final int standbyProbeStatus = 17;
    private static final int webNmsStarted = 20;
    private static final int auditFos = 22;
    private static final int fetchMailServerSettings = 23;
    private static final int getFosDetails = 24;
    private static final int centralStandbyUpdateInProbe = 25;
    private static final int ZipMLModels = 26;
    private static final int updateHealthCheckProgress = 27;
    private static final int syncUpgradeManagerAdditionalServerDetails = 28;
    private static final int sendmailAlertToActivePeer = 29;
    private static final int auditFOSOperation = 30;
    private static final int skipQPMOperation = 31;
    private static final int fosReSyncStatus = 32;
    private static final int checkFilePermissionsForUpgrade = 33;

	
}
