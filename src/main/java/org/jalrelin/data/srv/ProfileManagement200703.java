/*
 * Exposes profile and schema operations as string-returning service methods. Each method builds a
 * database command, posts it through the shared DatabaseAdapter instance and, on success,
 * serializes the command's result into an XML string using a fresh DOM document. Errors never
 * propagate to the caller. A JalreLinException's own message is returned; any other exception is
 * wrapped in an InternalJalreLinException whose message is returned; every outcome is logged under
 * begin, end or error keys. The write operations setProfile and updatePassword return "<true />"
 * on success, and setProfile first parses and schema-checks the submitted profile, answering
 * "<warning />" when validation reports warnings.
 */
package org.jalrelin.data.srv;

import java.util.TimeZone;

import org.jalrelin.data.db.CommandFactory;
import org.jalrelin.data.db.DatabaseAdapter;
import org.jalrelin.data.db.GetProfileCommand;
import org.jalrelin.data.db.GetViewProfileAllCommand;
import org.jalrelin.data.db.IDbCommand;
import org.jalrelin.data.db.UpdatePasswordCommand;
import org.jalrelin.data.exception.InternalJalreLinException;
import org.jalrelin.data.exception.JalreLinException;
import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.AbstractParser;
import org.jalrelin.data.expr.ParserFactory;
import org.jalrelin.data.tools.LogManager;
import org.jalrelin.data.tools.ProfileSchemaProcessor;
import org.jalrelin.util.Base64Coder;
import org.jalrelin.util.Xml;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * It's used to manage user profiles.
 */
public class ProfileManagement200703 {

	public ProfileManagement200703() {
	}
	
	/**
	 * Creates a new document on each call because the result's getXml builds its element inside
	 * the document it is given, and Xml.toString then serializes only that element.
	 */
	public String getAvailableLocales() {
		LogManager.postNormal("service.ProfileManagement200703.getAvailableLocales.begin", null);
		
		try {
			DatabaseAdapter db = DatabaseAdapter.getInstance();
			IDbCommand command = CommandFactory.createGetAdminLocaleSchemaCommand();
			db.postCommand(command);
			// postCommand can return without throwing while the command still did not succeed;
			// that case leaves the try block and reaches the "unknown" error at the end.
			if (command.succeeded() == true) {
				Document doc = Xml.newDocument();
				AbstractData data = command.getResult();
				Element root = data.getXml(doc);
				String retXml = Xml.toString(root);
				
				LogManager.postNormal("service.ProfileManagement200703.getAvailableLocales.end", null);
				return retXml;
			}
		}catch(JalreLinException e){
			String msg = e.getMessage(); 
			LogManager.postError("service.ProfileManagement200703.getAvailableLocales.error", msg);
			return msg;
		}catch(Exception e) {
			// Wrapping lets callers receive the same kind of message for library errors as for
			// domain errors; the returned text is whatever InternalJalreLinException makes of the
			// original message.
			JalreLinException exp = new InternalJalreLinException(e.getMessage());
			LogManager.postError("service.ProfileManagement200703.getAvailableLocales.error", e.getMessage());
			return exp.getMessage();
		}	
		
		// Same convention in every method here: a command that completes without success produces
		// the message of an InternalJalreLinException built with "unknown".
		JalreLinException exp = new InternalJalreLinException("unknown");
		LogManager.postError("service.ProfileManagement200703.getAvailableLocales.error", "unknown");
		return exp.getMessage();	
	}
	
	public String getProfileSchema() {	
		LogManager.postNormal("service.ProfileManagement200703.getProfileSchema.begin", null);
		
		try {
			DatabaseAdapter db = DatabaseAdapter.getInstance();
			IDbCommand command = CommandFactory.createGetAdminProfileSchemaCommand();
			db.postCommand(command);
			if (command.succeeded() == true) {
				Document doc = Xml.newDocument();
				AbstractData data = command.getResult();
				Element root = data.getXml(doc);
				String retXml = Xml.toString(root);
				
				LogManager.postNormal("service.ProfileManagement200703.getProfileSchema.end", null);
				return retXml;
			}
		}catch(JalreLinException e){
			String msg = e.getMessage(); 
			LogManager.postError("service.ProfileManagement200703.getProfileSchema.error", msg);
			return msg;
		}catch(Exception e) {
			JalreLinException exp = new InternalJalreLinException(e.getMessage());
			LogManager.postError("service.ProfileManagement200703.getProfileSchema.error", e.getMessage());
			return exp.getMessage();
		}	
		
		JalreLinException exp = new InternalJalreLinException("unknown");
		LogManager.postError("service.ProfileManagement200703.getProfileSchema.error", "unknown");
		return exp.getMessage();
	}

	/**
	 * The id is handed unchanged to GetProfileCommand, so how a null or empty id is treated is
	 * decided there; a thrown exception comes back as a message string.
	 */
	public String getProfile(String id)  {
		LogManager.postNormal("service.ProfileManagement200703.getProfile.begin", null);
		
		try {
			DatabaseAdapter db = DatabaseAdapter.getInstance();
			IDbCommand command = new GetProfileCommand(id);
			db.postCommand(command);
			if (command.succeeded() == true) {
				Document doc = Xml.newDocument();
				AbstractData data = command.getResult();
				Element el = data.getXml(doc);
				String retXml = Xml.toString(el);				
				
				LogManager.postNormal("service.ProfileManagement200703.getProfile.end", null);
				return retXml;
			}
		}catch(JalreLinException e){
			String msg = e.getMessage(); 
			LogManager.postError("service.ProfileManagement200703.getProfile.error", msg);
			return msg;
		}catch(Exception e) {
			JalreLinException exp = new InternalJalreLinException(e.getMessage());
			LogManager.postError("service.ProfileManagement200703.getProfile.error", e.getMessage());
			return exp.getMessage();
		}	
		
		JalreLinException exp = new InternalJalreLinException("unknown");
		LogManager.postError("service.ProfileManagement200703.getProfile.error", "unknown");
		return exp.getMessage();
	}
	
	public String getProfileAll(String timezone, String locale) {
		LogManager.postNormal("service.ProfileManagement200703.getProfileAll.begin", null);
		
		try {
			DatabaseAdapter db = DatabaseAdapter.getInstance();
			// TimeZone.getTimeZone falls back to GMT for an ID it does not recognize, so "JST"
			// yields Japan time while a misspelled ID silently becomes GMT instead of an error.
			IDbCommand command = new GetViewProfileAllCommand(TimeZone.getTimeZone(timezone), locale);
			db.postCommand(command);
			if (command.succeeded() == true) {
				AbstractData data = command.getResult();
				Document doc = Xml.newDocument();
				Element el = data.getXml(doc);
				String retXml = Xml.toString(el);
					
				LogManager.postNormal("service.ProfileManagement200703.getProfileAll.end", null);
				return retXml;
			}
		}catch(JalreLinException e){
			String msg = e.getMessage(); 
			LogManager.postError("service.ProfileManagement200703.getProfileAll.error", msg);
			return msg;
		}catch(Exception e) {
			JalreLinException exp = new InternalJalreLinException(e.getMessage());
			LogManager.postError("service.ProfileManagement200703.getProfileAll.error", e.getMessage());
			return exp.getMessage();
		}	
		JalreLinException exp = new InternalJalreLinException("unknown");
		LogManager.postError("service.ProfileManagement200703.getProfileAll.error", "unknown");
		return exp.getMessage();
	}
	
	/**
	 * Expects an XML string whose root element the "combined" parser accepts, with the
	 * Base64-encoded password carried in its authorization attribute.
	 */
	public String setProfile(String profile) {
		LogManager.postNormal("service.ProfileManagement200703.setProfile.begin", null);
		
		try {
			ParserFactory pf = ParserFactory.getInstance();
			AbstractParser combined_parser = pf.get("combined");
			Element xml_profile = Xml.parseXml(profile).getDocumentElement();
			AbstractData combined = combined_parser.parse(xml_profile);
			String passwd = Base64Coder.decodeString((String)combined.getAttribute("authorization"));
			// Removing xmlns and authorization keeps them out of schema validation and out of the
			// stored profile, so only profile attributes reach the command.
			combined.removeAttribute("xmlns");
			combined.removeAttribute("authorization");
			
			ProfileSchemaProcessor schema = ProfileSchemaProcessor.getInstance();
			String[] schema_warnings = schema.validateAttribute(combined);
			// Any non-null warnings array, even an empty one, rejects the profile; no database
			// command is posted in that case.
			if (schema_warnings != null) {
				LogManager.postError("service.ProfileManagement200703.setProfile.error", "profile schema verification error");
				return "<warning />";
			} else {						
				// The decoded password travels beside the profile data rather than inside it,
				// since it was stripped from the attributes above.
				IDbCommand command = CommandFactory.createSetProfileCommand(combined, passwd);
				DatabaseAdapter db = DatabaseAdapter.getInstance();
				db.postCommand(command);
				if (command.succeeded() == true) {
					LogManager.postNormal("service.ProfileManagement200703.setProfile.end", null);
					return "<true />";
				}
			}
		}catch(JalreLinException e){
			String msg = e.getMessage(); 
			LogManager.postError("service.ProfileManagement200703.setProfile.error", msg);
			return msg;
		}catch(Exception e) {
			JalreLinException exp = new InternalJalreLinException(e.getMessage());
			LogManager.postError("service.ProfileManagement200703.setProfile.error", e.getMessage());
			return exp.getMessage();
		}	
		JalreLinException exp = new InternalJalreLinException("unknown");
		LogManager.postError("service.ProfileManagement200703.setProfile.error", "unknown");
		return exp.getMessage();
	}
	
	/**
	 * Both passwords arrive Base64-encoded and are decoded before the command is built; any
	 * exception raised while decoding is reported through the generic catch as an internal error
	 * message.
	 */
	public String updatePassword(String id, String old_passwd, String new_passwd) {
		LogManager.postNormal("service.ProfileManagement200703.updatePassword.begin", null);
		
		try {
			DatabaseAdapter db = DatabaseAdapter.getInstance();
			IDbCommand command = new UpdatePasswordCommand(
					id, Base64Coder.decodeString(old_passwd), Base64Coder.decodeString(new_passwd));
			db.postCommand(command);
			if (command.succeeded() == true)  {
				LogManager.postNormal("service.ProfileManagement200703.updatePassword.end", null);
				return "<true />";
			}
		}catch(JalreLinException e){
			String msg = e.getMessage(); 
			LogManager.postError("service.ProfileManagement200703.updatePassword.error", msg);
			return msg;
		}catch(Exception e) {
			JalreLinException exp = new InternalJalreLinException(e.getMessage());
			LogManager.postError("service.ProfileManagement200703.updatePassword.error", e.getMessage());
			return exp.getMessage();
		}	
		JalreLinException exp = new InternalJalreLinException("unknown");
		LogManager.postError("service.ProfileManagement200703.updatePassword.error", "unknown");
		return exp.getMessage();	
	}
}
