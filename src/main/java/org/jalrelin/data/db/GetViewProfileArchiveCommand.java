/*
 * Rebuilds the history of one sensor over a time window from the archive tables. It loads every
 * archived combined version and every archived element version that is still valid after the
 * window start, and with an end bound, created before it. Each element version is then attached to
 * every combined version whose validity it overlaps. The queries run in order: locale lookup,
 * combined archive, element archive. Matching runs only after both lists are complete, so one
 * element may be attached to several combined versions. Timestamps are formatted as W3C strings in
 * m_TimeZone, and the overlap checks compare those strings.
 */
package org.jalrelin.data.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;
import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.DataFactory;
import org.jalrelin.util.W3CTimestamp;

/**
 * View Profileの指定した期間のLiveEデータ(combined+element)を取得してくる。
 * 指定した期間に有効だった combined に、その有効期間と重なる element を対応づける。
 */
public class GetViewProfileArchiveCommand implements IDbCommand {

	private String m_ID;
	/**
	 * Start of the window. It must not be null, because both queries call getTime() on it.
	 */
	private Calendar m_StartTimestamp;
	/**
	 * End of the window. Null leaves the window open-ended and drops the created bound from both
	 * queries.
	 */
	private Calendar m_EndTimestamp;
	private TimeZone m_TimeZone;
	private String m_Locale;

	private boolean m_Succeeded;
	private AbstractData m_Collection;

	public GetViewProfileArchiveCommand(String id, Calendar start, Calendar end,
			TimeZone tz, String locale) {
		m_ID = id;
		m_StartTimestamp = start;
		m_EndTimestamp = end;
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
		m_Collection = df.create("collection");

		String language_code = null;
		String runtime_language_code = null;
		PreparedStatement stmt = null;
		try {
			// language に対応するコードを取得
			String sql = "SELECT language_code FROM admin.locale WHERE name=?";
			stmt = connection.prepareStatement(sql);
			stmt.setString(1, m_Locale);
			ResultSet rset = stmt.executeQuery();
			if (rset.next()) {
				language_code = rset.getString(1);
				runtime_language_code = new StringBuffer("_").append(language_code).toString();
			}
			else {
				language_code = "eng";
				runtime_language_code = "_eng";
			}
			// The locale statement is closed here because stmt is reused for each later query.
			stmt.close();

			// センサー情報の部分
			Collection combinedCollection = new ArrayList();		// ArrayList <AbstractData>

			// A version is kept when it expired after the start or has not expired. With an end
			// bound, it must also have been created before the end. The bounds are spliced into
			// the SQL as Date.toString() text, and rows come back in created order.
			if(m_EndTimestamp==null){
				sql = new StringBuffer("SELECT id, created, expired, latitude, longitude, attrs FROM profile.combined_archive WHERE id=? AND (expired>'").append(m_StartTimestamp.getTime()).append("' OR expired IS NULL) ORDER BY created").toString();
			}else{
				sql = new StringBuffer("SELECT id, created, expired, latitude, longitude, attrs FROM profile.combined_archive WHERE id=? AND (expired>'").append(m_StartTimestamp.getTime()).append("' OR expired IS NULL) AND created<'").append(m_EndTimestamp.getTime()).append("' ORDER BY created").toString();
			}
			stmt = connection.prepareStatement(sql);
			stmt.setString(1, m_ID);
			rset = stmt.executeQuery();
			while (rset.next()) {
				AbstractData combined = df.create("combined");
				m_Collection.append(combined);	// アタッチする

				String id = rset.getString("id");
				combined.setAttribute("id", id);
				combined.setAttribute("created",W3CTimestamp.toString(rset.getTimestamp("created"), m_TimeZone));
				// expired is set only when the formatted value is non-null. An absent expired
				// attribute is what the matching loop reads as an open-ended version.
				String expired=W3CTimestamp.toString(rset.getTimestamp("expired"), m_TimeZone);
				if(expired!=null){
					combined.setAttribute("expired",expired);
				}
				combined.setAttribute("latitude", rset.getString("latitude"));
				combined.setAttribute("longitude", rset.getString("longitude"));

				// 言語設定に応じて属性キーを絞り込む
				String attrs = rset.getString("attrs");
				// Language key selection works as in GetViewProfileAllCommand. A failure here
				// prints its stack trace, and the version is kept with only the attributes set so
				// far.
				try {
					Map map = new Hashtable();

					JSONObject jobj = new JSONObject(attrs);
					Iterator itr = jobj.keys();
					while (itr.hasNext()) {
						String key = (String) itr.next();
						int index = key.lastIndexOf("_");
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

					itr = map.keySet().iterator();
					while (itr.hasNext()) {
						String generic_key = (String) itr.next();
						String key = (String) map.get(generic_key);
						combined.setAttribute(generic_key, jobj.getString(key));
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}

				// おわったので、下準備終了
				combinedCollection.add(combined);
			}
			rset.close();
			stmt.close();

			// element(observation)をセット
			Collection elementCollection = new ArrayList();		// ArrayList <AbstractData>

			if(m_EndTimestamp==null){
				// The element query applies the same window test to the element versions of this
				// sensor, found through sensor.element.combined_id.
				sql = new StringBuffer("SELECT sensor.element.id, sensor.element.combined_id, profile.element_archive.created, profile.element_archive.expired, profile.element_archive.sensorType, profile.element_archive.attrs FROM sensor.element,profile.element_archive WHERE sensor.element.id=profile.element_archive.id AND sensor.element.combined_id=? AND (expired>'").append(m_StartTimestamp.getTime()).append("' OR expired IS NULL) ORDER BY created").toString();
			}else{
				sql = new StringBuffer("SELECT sensor.element.id, sensor.element.combined_id, profile.element_archive.created, profile.element_archive.expired, profile.element_archive.sensorType, profile.element_archive.attrs FROM sensor.element,profile.element_archive WHERE sensor.element.id=profile.element_archive.id AND sensor.element.combined_id=? AND (expired>'").append(m_StartTimestamp.getTime()).append("' OR expired IS NULL) AND created<'").append(m_EndTimestamp.getTime()).append("' ORDER BY created").toString();
			}
			stmt = connection.prepareStatement(sql);
			stmt.setString(1, m_ID);
			rset = stmt.executeQuery();
			while (rset.next()) {
				AbstractData element = df.create("element");

				element.setAttribute("id", rset.getString("id"));
				element.setAttribute("created",W3CTimestamp.toString(rset.getTimestamp("created"), m_TimeZone));
				String expired=W3CTimestamp.toString(rset.getTimestamp("expired"), m_TimeZone);
				if(expired!=null){
					element.setAttribute("expired",expired);
				}

				element.setAttribute("sensorType", rset.getString("sensorType"));

				// 属性から attrs をセット
				String attrs = rset.getString("attrs");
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

				// おわったので、下準備終了
				elementCollection.add(element);
			}
			rset.close();

			// Overlap test: a combined version takes an element whose expired is absent or later
			// than the combined created. When the combined version has an expiry, the element's
			// created must also be earlier than it. Example with times T1<T2<T3<T4: combined
			// T1..T3 and element T2..T4 match, since T4>T1 and T2<T3. An element ending exactly at
			// T1 fails the strict > test.
			Iterator citr=combinedCollection.iterator();
			while(citr.hasNext()){
				AbstractData combined=(AbstractData)citr.next();
				String created=(String)combined.getAttribute("created");
				String expired=(String)combined.getAttribute("expired");

				Iterator eitr=elementCollection.iterator();
				while(eitr.hasNext()){
					AbstractData element=(AbstractData)eitr.next();
					// The checks compare these strings lexically. Both sides come from
					// W3CTimestamp.toString with the same m_TimeZone.
					String c=(String)element.getAttribute("created");
					String e=(String)element.getAttribute("expired");
					if(expired==null){	//最後のcombinedの場合
						if(e==null){	//最後のelementの場合
							combined.append(element);
						}else{
							//combinedがelementのexpired以降のものではない
							if(e.compareTo(created)>0){
								combined.append(element);
							}
						}
					}else{	//終端ではない場合
						if(c.compareTo(expired)<0){
							//elementのcreatedが、combinedのexpired以前の場合
							if(e==null){
								combined.append(element);
							}else{
								//combinedがelementのexpired以降のものではない
								if(e.compareTo(created)>0){
									combined.append(element);
								}
							}
						}
					}
				}
			}

			// Set only after matching. An exception is rethrown, leaving this false, and
			// m_Collection may already hold combined versions without their elements.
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
		return "GetViewProfileArchive";
	}

	public short getImplVersion() {
		return 0x100;
	}
}
