/*
 * Runs GetViewProfileAllCommand once through the DatabaseAdapter instance, using the JST time zone
 * and the "Japanese" locale. It then prints whether the command succeeded and the result tree
 * serialized as XML. Exceptions are printed and not rethrown.
 */
package org.jalrelin.data.db;

import java.util.TimeZone;

import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.util.Xml;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GetTest {

	public static void main(String[] args) {
		DatabaseAdapter db = DatabaseAdapter.getInstance();

		try {
			GetViewProfileAllCommand command = new GetViewProfileAllCommand(
					TimeZone.getTimeZone("JST"),
					"Japanese");
			try {
				db.postCommand(command);

				System.out.println(command.succeeded());

				AbstractData data = command.getResult();
				Document doc = Xml.newDocument();
				Element el = data.getXml(doc);

				String str = Xml.toString(el);
				System.out.println(str);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
