/*
 * Exposes three upload entry points that each take an XML string, parse its root with a named
 * parser into a data tree, and decode the Base64 "authorization" attribute into a password. The
 * attribute is then removed, and an upload command built from the tree and the password is posted
 * to the shared database adapter. Each method returns "<true />" on success and otherwise returns
 * an error message rather than throwing. Messages from JalreLinException pass through unchanged,
 * other exceptions are wrapped in InternalJalreLinException, and a command that ran without
 * success yields an internal error built from "unknown".
 */
package org.jalrelin.data.srv;

import java.util.Iterator;

import org.jalrelin.data.db.CommandFactory;
import org.jalrelin.data.db.DatabaseAdapter;
import org.jalrelin.data.db.IDbCommand;
import org.jalrelin.data.exception.InternalJalreLinException;
import org.jalrelin.data.exception.JalreLinException;
import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.AbstractParser;
import org.jalrelin.data.expr.ParserFactory;
import org.jalrelin.data.tools.LogManager;
import org.jalrelin.util.Base64Coder;
import org.jalrelin.util.Xml;
import org.w3c.dom.Document;

/**
 * Implements the DataUpload service.<br>
 */
public class DataUpload200703 {
	
	/**
	 * Upload an element data
	 * @param data XML data
	 * @return error message otherwise success ack.
	 */
	public String uploadElement(String data) {

		LogManager.postNormal("service.DataUpload200703.uploadElement.begin", null);
		
		// The parser lookup sits outside the try block, so any exception it raises leaves the
		// method instead of being turned into a returned message.
		AbstractParser elementParser = ParserFactory.getInstance().get("element");

		try {
			Document doc = Xml.parseXml(data);
			AbstractData element = elementParser.parse(doc.getDocumentElement());
			// The password must be read before the attribute is removed below. An attribute value
			// that is not a String makes the cast throw, and that is returned as an internal
			// error.
			String passwd = Base64Coder.decodeString((String)element.getAttribute("authorization"));
			// The command receives the element without these two attributes, so the credential
			// never travels as part of the uploaded data.
			element.removeAttribute("xmlns");
			element.removeAttribute("authorization");

			IDbCommand command = CommandFactory.createUploadElementCommand(element, passwd);
			DatabaseAdapter db = DatabaseAdapter.getInstance();
			db.postCommand(command);

			// If the command ran but did not report success, control falls out of the try block to
			// the "unknown" error below.
			if (command.succeeded()) {
				LogManager.postNormal("service.DataUpload200703.uploadElement.end", null);
	            return "<true />";
			}
		} catch (JalreLinException e) {
			String msg = e.getMessage();
			LogManager.postError("service.DataUpload200703.uploadElement.error", msg);
			return msg;
		} catch (Exception e) {
			JalreLinException exp = new InternalJalreLinException(e.getMessage());
			LogManager.postError("service.DataUpload200703.uploadElement.error", e.getMessage());
			return exp.getMessage();
		}

		// Reached only when no exception was thrown and the command reported failure.
		JalreLinException exp = new InternalJalreLinException("unknown");
		LogManager.postError("service.DataUpload200703.uploadElement.error", "unknown");
		return exp.getMessage();
	}
	
	/**
	 * Upload a combined data
	 * @param data XML data
	 * @return error message otherwise success ack.
	 */
	public String uploadCombined(String data) {
		
		LogManager.postNormal("service.DataUpload200703.uploadCombined.begin", null);
		
		AbstractParser combinedParser = ParserFactory.getInstance().get("combined");
		
		try {
			Document doc = Xml.parseXml(data);
			// Same sequence as uploadElement, but the tree comes from the "combined" parser and
			// goes to the combined upload command.
			AbstractData combined = combinedParser.parse(doc.getDocumentElement());
			String passwd = Base64Coder.decodeString((String)combined.getAttribute("authorization"));
			combined.removeAttribute("xmlns");
			combined.removeAttribute("authorization");

			IDbCommand command = CommandFactory.createUploadCombinedCommand(combined, passwd);
			DatabaseAdapter db = DatabaseAdapter.getInstance();
			db.postCommand(command);
			
			if (command.succeeded()) {
				LogManager.postNormal("service.DataUpload200703.uploadCombined.end", null);
	            return "<true />";
			}
		} catch (JalreLinException e) {
			String msg = e.getMessage();
			LogManager.postError("service.DataUpload200703.uploadCombined.error", msg);
			return msg;
		} catch (Exception e) {
			JalreLinException exp = new InternalJalreLinException(e.getMessage());
			LogManager.postError("service.DataUpload200703.uploadCombined.error", e.getMessage());
			return exp.getMessage();
		}

		JalreLinException exp = new InternalJalreLinException("unknown");
		LogManager.postError("service.DataUpload200703.uploadCombined.error", "unknown");
		return exp.getMessage();
	}
	
	/**
	 * Upload a collection data
	 * @param data XML data
	 * @return error message otherwise success ack.
	 */
	public String uploadCollection(String data) {

		LogManager.postNormal("service.DataUpload200703.uploadCollection.begin", null);
		
		AbstractParser collParser = ParserFactory.getInstance().get("collection");

		try {
			Document doc = Xml.parseXml(data);
			AbstractData collection = collParser.parse(doc.getDocumentElement());
			// With an empty collection the loop never runs, this stays true, and "<true />" is
			// returned with nothing posted.
			boolean allSucceeded = true;

			DatabaseAdapter db = DatabaseAdapter.getInstance();
			// Each child is cast to AbstractData and uploaded as its own combined command with its
			// own password. Only "authorization" is stripped from each child.
			Iterator itr = collection.getChildren().iterator();
			while (itr.hasNext()) {
				AbstractData combined = (AbstractData)itr.next();
				String passwd = Base64Coder.decodeString((String)combined.getAttribute("authorization"));

				combined.removeAttribute("authorization");
				
				IDbCommand command = CommandFactory.createUploadCombinedCommand(combined, passwd);
				db.postCommand(command);
				// A failed child does not stop the loop, so with three children where the second
				// fails, all three are posted and the result is the "unknown" error. An exception
				// mid-loop instead skips the remaining children, while earlier ones stay posted.
				if (!command.succeeded())
					allSucceeded = false;
			}

			if (allSucceeded) {
				LogManager.postNormal("service.DataUpload200703.uploadCollection.end", null);
				return "<true />";
			}
		} catch (JalreLinException e) {
			String msg = e.getMessage();
			LogManager.postError("service.DataUpload200703.uploadCollection.error", msg);
			return msg;
		} catch (Exception e) {
			JalreLinException exp = new InternalJalreLinException(e.getMessage());
			LogManager.postError("service.DataUpload200703.uploadCollection.error", e.getMessage());
			return exp.getMessage();
		}
		
		JalreLinException exp = new InternalJalreLinException("unknown");
		LogManager.postError("service.DataUpload200703.uploadCollection.error", "unknown");
		return exp.getMessage();
	}
}
