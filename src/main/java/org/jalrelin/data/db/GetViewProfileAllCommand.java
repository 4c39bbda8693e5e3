/*
 * Builds a "collection" of the working sensors, each a "combined" node with id, latitude,
 * longitude and profile attributes filtered by language, and attaches the profile elements of
 * those sensors. Three queries run in order on one connection. The first turns the locale name
 * into a language code. The second reads the combined rows and indexes them by id in a Hashtable.
 * The third looks up each element row in that table by combined_id. The locale lookup must come
 * first, because attrs key selection depends on runtime_language_code.
 */
package org.jalrelin.data.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;
import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.DataFactory;

/**
 * View Profile のすべての LiveEデータ(combined+element)を取得してくる。
 * このメソッドでやっているのは、ハッシュテーブルを使って element を
 * combined に対応づけることだけです。
 * 
 * 稼働中の combined のみ、id 順、言語設定あり。
 * 言語設定に応じて属性キーを絞り込む。
 */
public class GetViewProfileAllCommand implements IDbCommand {

	private TimeZone m_TimeZone;
	private String m_Locale;

	private boolean m_Succeeded;
	private AbstractData m_Collection;

	public GetViewProfileAllCommand(TimeZone tz, String locale) {
		m_TimeZone = tz;
		m_Locale = locale;
		m_Succeeded = false;
	}

	public boolean succeeded() {
		return m_Succeeded;
	}

	public AbstractData getResult() {
		return m_Collection;
	}

	public void execCommand(Connection connection, Map conf) throws Exception {
		DataFactory df = DataFactory.getInstance();
		// The collection is created at the start of the run. A failed run therefore leaves
		// getResult() holding whatever had been attached before the failure.
		m_Collection = df.create("collection");

		String language_code = null;
		String runtime_language_code = null;
		Statement stmt = null;
		try {
			stmt = connection.createStatement();

			// language に対応するコードを取得
			String sql = "SELECT language_code FROM admin.locale WHERE name=?";
			PreparedStatement localeStmt = connection.prepareStatement(sql);
			ResultSet rset;
			try {
				localeStmt.setString(1, m_Locale);
				rset = localeStmt.executeQuery();
				if (rset.next()) {
					language_code = rset.getString(1);
					// Prefixing "_" gives the suffix matched against attrs keys; for example, code
					// "deu" yields "_deu".
					runtime_language_code = new StringBuffer("_").append(language_code).toString();
				}
				else {
					// A locale name missing from admin.locale falls back to English, so only
					// "_eng" variants can replace generic keys.
					language_code = "eng";
					runtime_language_code = "_eng";
				}
			}
			finally {
				localeStmt.close();
			}

			// センサー情報の部分
			Map combinedMap = new Hashtable();
			sql = "SELECT sensor.combined.id, created, latitude, longitude, attrs FROM sensor.combined LEFT JOIN profile.combined ON sensor.combined.id=profile.combined.id WHERE sensor.combined.working='t' ORDER BY sensor.combined.id";
			rset = stmt.executeQuery(sql);
			while (rset.next()) {
				AbstractData combined = df.create("combined");
				// Each node is appended before its attributes are set. The collection order
				// therefore follows ORDER BY id even for rows whose attrs fail to parse.
				m_Collection.append(combined);	// アタッチする

				String id = rset.getString("id");
				combined.setAttribute("id", id);
				combined.setAttribute("latitude", rset.getString("latitude"));
				combined.setAttribute("longitude", rset.getString("longitude"));

				// 言語設定に応じて属性キーを絞り込む
				String attrs = rset.getString("attrs");
				try {
					Map map = new Hashtable();

					JSONObject jobj = new JSONObject(attrs);
					Iterator itr = jobj.keys();
					while (itr.hasNext()) {
						String key = (String) itr.next();
						// Key selection example: with keys name, name_eng and name_jpn and runtime
						// code "_jpn", "name" maps to name_jpn, whatever order the keys come in; a
						// plain "name" key does not replace a language variant. Every suffixed key
						// is also emitted under its own name.
						int index = key.lastIndexOf("_");
						// index > 0 excludes keys with no underscore or only a leading one.
						// language_code is null only when the locale row's column is null, and
						// then every key is kept under its own name.
						if (language_code != null && index > 0) {
							String generic_key = key.substring(0, index);	// デフォールトキー
							// 言語が同じなら上書き。or まだ入ってなかったら英語版を入れる。
							// 他の言語の場合・・すでに入っているなら何もせず
							if (key.endsWith(runtime_language_code)) {	// 最強優先
								map.put(generic_key, key);
							}
							else if (key.endsWith("_eng") && (!map.containsKey(generic_key) || generic_key.equals(map.get(generic_key)))) {
								map.put(generic_key, key);
							}
						}
						if (!map.containsKey(key)) map.put(key, key);	// とりあえず入れておく
					}

					// The second pass reads each value through the key chosen for its generic
					// name. Hashtable iteration has no defined order, so attributes are set in no
					// particular sequence.
					itr = map.keySet().iterator();
					while (itr.hasNext()) {
						String generic_key = (String) itr.next();
						String key = (String) map.get(generic_key);
						combined.setAttribute(generic_key, jobj.getString(key));
					}
				}
				catch (Exception e) {
				}

				// おわったので、下準備終了
				combinedMap.put(id, combined);
			}
			rset.close();

			// element(observation)をセット
			sql = "SELECT sensor.element.id, sensor.element.combined_id, profile.element.sensorType, profile.element.attrs FROM sensor.element RIGHT JOIN profile.element ON sensor.element.id=profile.element.id ORDER BY id";
			rset = stmt.executeQuery(sql);
			while (rset.next()) {
				AbstractData element = df.create("element");

				String combined_id = rset.getString("combined_id");
				Object obj = (combined_id == null) ? null : combinedMap.get(combined_id);
				if (obj == null) {
					continue;	// 対応する combined がない
				}
				AbstractData combined = (AbstractData)obj;
				combined.append(element);	// アタッチする

				element.setAttribute("id", rset.getString("id"));
				element.setAttribute("sensorType", rset.getString("sensorType"));

				// 属性から attrs をセット
				String attrs = rset.getString("attrs");
				// Parse failures are swallowed. Element attrs are copied without the language
				// filtering applied to combined attrs.
				try {
					JSONObject jobj = new JSONObject(attrs);
					Iterator itr = jobj.keys();
					while (itr.hasNext()) {
						String key=(String)itr.next();
						element.setAttribute(key, jobj.getString(key));
					}
				}
				catch (Exception e) {
				}
			}
			rset.close();

			// Reached only when all three queries finish. Any exception is rethrown and leaves
			// this flag false.
			m_Succeeded = true;
		}
		catch (Exception e) {
			throw e;
		}
		finally {
			if (stmt != null) stmt.close();
		}
	}

	public String getCommandName() {
		return "GetViewProfileAll";
	}

	public short getImplVersion() {
		return 0x100;
	}
}
