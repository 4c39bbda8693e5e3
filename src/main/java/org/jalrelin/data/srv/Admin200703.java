/*
 * Exposes admin and query operations as service methods that return strings. Each database method
 * follows one sequence: log a begin event, obtain a command from CommandFactory or build one
 * directly, and post it to the shared DatabaseAdapter instance. If the command reports success,
 * its result is rendered into a DOM document and serialized. Failures are never thrown to the
 * caller; instead the JalreLinException message, an InternalJalreLinException message or an
 * 'unknown' message is returned in place of the XML, with an error log entry under the method's
 * key. queryService instead resolves a service URL from the request transport URL and
 * configuration.
 */
package org.jalrelin.data.srv;

import java.net.URI;

import org.apache.axis.MessageContext;
import org.jalrelin.data.db.CommandFactory;
import org.jalrelin.data.db.DatabaseAdapter;
import org.jalrelin.data.db.IDbCommand;
import org.jalrelin.data.exception.InternalJalreLinException;
import org.jalrelin.data.exception.JalreLinException;
import org.jalrelin.data.exception.NoServerResolvedJalreLinException;
import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.AbstractParser;
import org.jalrelin.data.query.ParserFactory;
import org.jalrelin.data.query.QueryProcessCommand;
import org.jalrelin.data.tools.ConfigManager;
import org.jalrelin.data.tools.LogManager;
import org.jalrelin.util.Xml;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Admin200703 {
   
    public String getProfileAll() {
        LogManager.postNormal("service.Admin200703.getProfileAll.begin", null);
        DatabaseAdapter db= DatabaseAdapter.getInstance();
        IDbCommand command = CommandFactory.createGetAdminProfileCommand();
        String retXml = null;
        try {
        	// A JalreLinException message is returned as is; any other exception is wrapped in
        	// InternalJalreLinException first so the caller always gets a JalreLinException-style
        	// message.
        	db.postCommand(command);        
		} catch (JalreLinException e) {
			retXml = e.getMessage();
			LogManager.postError("service.Admin200703.getProfileAll.error", retXml);
			return retXml;
		} catch (Exception e) {
			JalreLinException exp = new InternalJalreLinException(e.getMessage());
			LogManager.postError("service.Admin200703.getProfileAll.error", e.getMessage());
			return exp.getMessage();
		}
        // Reached only when postCommand returned normally; a command that completed without
        // success falls through to the 'unknown' message below.
        if(command.succeeded()) {
        	Document doc = Xml.newDocument();
        	AbstractData data = command.getResult();
        	Element root = data.getXml(doc);
        	retXml = Xml.toString(root);
        	LogManager.postNormal("service.Admin200703.getProfileAll.end", null);
        	return retXml;
        }

    	JalreLinException exp = new InternalJalreLinException("unknown");
    	LogManager.postError("service.Admin200703.getProfileAll.error", "unknown");
    	return exp.getMessage();
    }

    public String getSchema() {
        LogManager.postNormal("service.Admin200703.getSchema.begin", null);
        DatabaseAdapter db= DatabaseAdapter.getInstance();
        // Same flow as getProfileAll with the admin schema command; only the command and the log
        // keys differ.
        IDbCommand command = CommandFactory.createGetAdminSchemaCommand();
        String retXml = null;
        try {
        	db.postCommand(command);        
		} catch (JalreLinException e) {
			retXml = e.getMessage();
			LogManager.postError("service.Admin200703.getSchema.error", retXml);
			return retXml;
		} catch (Exception e) {
			JalreLinException exp = new InternalJalreLinException(e.getMessage());
			LogManager.postError("service.Admin200703.getSchema.error", e.getMessage());
			return exp.getMessage();
		}
        if(command.succeeded()) {
        	Document doc = Xml.newDocument();
        	AbstractData data = command.getResult();
        	Element root = data.getXml(doc);
        	retXml = Xml.toString(root);

        	LogManager.postNormal("service.Admin200703.getSchema.end", null);
        	return retXml;
        }

    	JalreLinException exp = new InternalJalreLinException("unknown");
    	LogManager.postError("service.Admin200703.getSchema.error", "unknown");
    	return exp.getMessage();
    }

    public String getNeighbor() {
        LogManager.postNormal("service.Admin200703.getNeighbor.begin", null);
        DatabaseAdapter db= DatabaseAdapter.getInstance();
        // Same flow again, using the admin neighbour command.
        IDbCommand command = CommandFactory.createGetAdminNeighborCommand();
        String retXml = null;
        try {
        	db.postCommand(command);        
		} catch (JalreLinException e) {
			retXml = e.getMessage();
			LogManager.postError("service.Admin200703.getNeighbor.error", retXml);
			return retXml;
		} catch (Exception e) {
			JalreLinException exp = new InternalJalreLinException(e.getMessage());
			LogManager.postError("service.Admin200703.getNeighbor.error", e.getMessage());
			return exp.getMessage();
		}
        if(command.succeeded()) {
        	Document doc = Xml.newDocument();
        	AbstractData data = command.getResult();
        	Element root = data.getXml(doc);
        	retXml = Xml.toString(root);
        	LogManager.postNormal("service.Admin200703.getNeighbor.end", null);
        	return retXml;
        }

    	JalreLinException exp = new InternalJalreLinException("unknown");
    	LogManager.postError("service.Admin200703.getNeighbor.error", "unknown");
    	return exp.getMessage();
    }

    public String replicate() {
        LogManager.postNormal("service.Admin200703.replicate.begin", null);
        DatabaseAdapter db= DatabaseAdapter.getInstance();
        // Uses the dump command; unlike the other admin reads, its result is checked for null
        // before serialization.
        IDbCommand command = CommandFactory.createDumpAdminCommand();
        String retXml = null;
        try {
        	db.postCommand(command);        
		} catch (JalreLinException e) {
			retXml = e.getMessage();
			LogManager.postError("service.Admin200703.replicate.error", retXml);
			return retXml;
		} catch (Exception e) {
			JalreLinException exp = new InternalJalreLinException(e.getMessage());
			LogManager.postError("service.Admin200703.replicate.error", e.getMessage());
			return exp.getMessage();
		}
        if(command.succeeded()) {
        	Document doc = Xml.newDocument();
        	AbstractData data = command.getResult();
        	// A successful dump with no result data gets its own 'data retrieval failed' message
        	// instead of the generic 'unknown'.
        	if (data != null ){
        		Element root = data.getXml(doc);
        		retXml = Xml.toString(root);

        		LogManager.postNormal("service.Admin200703.replicate.end", null);
        		return retXml;
        		
        	}else{

            	JalreLinException exp = new InternalJalreLinException("data retrieval failed");
            	LogManager.postError("service.Admin200703.replicate.error", "data retrieval failed");
            	return exp.getMessage();
        		
        	}
        }

    	JalreLinException exp = new InternalJalreLinException("unknown");
    	LogManager.postError("service.Admin200703.replicate.error", "unknown");
    	return exp.getMessage();
    }    

    public String search(String query) {

        LogManager.postNormal("service.Admin200703.search.begin", null);

        AbstractData queryData = null;
        String retXml = null;
		try {
        	// The request document is parsed first; whatever goes wrong here or later in the try
        	// block is returned as a message by the catch blocks, never thrown.
        	Document doc = Xml.parseXml(query);

			Element root = doc.getDocumentElement();

			ParserFactory pf = ParserFactory.getInstance();
			
			// The parser registered under 'query' turns the root element into the data structure
			// handed to QueryProcessCommand.
			AbstractParser query_parser = pf.get("query");
			
			queryData = query_parser.parse(root);	

			// A null parse result skips the database entirely and ends in the 'unknown' message,
			// the same as a failed command.
			if (queryData != null) {

				DatabaseAdapter db= DatabaseAdapter.getInstance();
				IDbCommand command = new QueryProcessCommand(queryData);
				db.postCommand(command);
				if(command.succeeded()) {
					AbstractData data = command.getResult();
					// The parsed request document is passed to getXml, where the other methods
					// pass a fresh one.
					root = data.getXml(doc);
					retXml = Xml.toString(root);
					LogManager.postNormal("service.Admin200703.search.end", null);
					return retXml;
				}
			}
		} catch (JalreLinException e) {
			retXml = e.getMessage();
			LogManager.postError("service.Admin200703.search.error", retXml);
			return retXml;
		} catch (Exception e) {
			JalreLinException exp = new InternalJalreLinException(e.getMessage());
			LogManager.postError("service.Admin200703.search.error", e.getMessage());
			return exp.getMessage();
		}
    	JalreLinException exp = new InternalJalreLinException("unknown");
    	LogManager.postError("service.Admin200703.search.error", "unknown");
    	return exp.getMessage();
    }

/*
* request
*   returnValue : String URL
*   exception : NoServerResolvedJalreLinException
*/

	public String queryService(String ifName) {
        LogManager.postNormal("service.Admin200703.queryService.begin", null);
		try {
			// Reads the URL the current Axis request arrived on; the scheme, host and port of the
			// returned URL come from it, not from configuration.
			MessageContext ctx = MessageContext.getCurrentContext();
			String transportUrl = (String)ctx.getProperty("transport.url");
			URI actionURI = new URI(transportUrl);
			String scheme = actionURI.getScheme();
			String host = actionURI.getHost();
			int port = actionURI.getPort();

			// a quote would end the XPath literal and let the name rewrite the expression
			if (ifName != null && ifName.indexOf('"') >= 0) {
				throw new NoServerResolvedJalreLinException(ifName);
			}
			ConfigManager config = ConfigManager.getInstance();
			// Selects the dirPath text of the configured service whose name element equals ifName.
			String dirpath = 
				config.getStringParameter("/c:jalrelinConfiguration/c:queryService/c:service/c:dirPath/text()[../../c:name/text()=\"" + ifName + "\"]");
			// An unknown name, an empty path, or a non-http request all give
			// NoServerResolvedJalreLinException.
			if ((dirpath == null) || dirpath.equals("") ||  
				!scheme.equals("http")){
				throw new NoServerResolvedJalreLinException(ifName);
			}
			String url = null;
			// Example: a request on port 8080 with dirPath /svc gives http, the host, ':8080',
			// then /svc. On port 80, or with no port in the URL (getPort returns -1), the port
			// part is omitted.
			if ( (port != 80) && (port > 0)){
				url = "http://" + host + ":" + port + dirpath;
			}else{
				url = "http://" + host + dirpath;
			}					
			LogManager.postNormal("service.Admin200703.queryService.end", null);
			return url;
		} catch (JalreLinException e) {
			String msg = e.getMessage();
			LogManager.postError("service.Admin200703.queryService.error", msg);
			return msg;
		} catch (Exception e) {
			JalreLinException exp = new InternalJalreLinException(e.getMessage());
			LogManager.postError("service.Admin200703.queryService.error", e.getMessage());
			return exp.getMessage();
		}
	}

}
