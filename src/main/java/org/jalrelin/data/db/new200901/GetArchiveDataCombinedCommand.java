/*
 * Loads one combined sensor, its elements and their archived readings from a JDBC connection into
 * a single AbstractData tree. The constructor fixes the sensor id, the aggregation period and the
 * time window. execCommand then runs one of four retrieval paths chosen by period, and afterwards
 * succeeded and getResult report the outcome. Each path runs three queries on one Statement in a
 * fixed order: the combined sensor row, its element rows, then the readings, which are attached
 * under the matching element through an id-keyed map. The raw path reads raw.archive for working
 * elements only, while the hourly, daily and monthly paths read aggregation.hour, aggregation.day
 * or aggregation.month for every element.
 */
package org.jalrelin.data.db.new200901;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;
import org.jalrelin.data.db.IDbCommand;
import org.jalrelin.data.exception.SensorNotFoundJalreLinException;
import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.DataFactory;
import org.jalrelin.data.sensor.ISensor;
import org.jalrelin.util.W3CTimestamp;

/**
 * One instance serves one request and keeps its outcome in the fields below. Reading getResult
 * before execCommand gives null, and reading it after a path throws gives null or a partly built
 * tree.
 */
public class GetArchiveDataCombinedCommand implements IDbCommand{
	/**
	 * Compared against sensor.combined.id and sensor.element.combined_id, and passed through
	 * escapeLiteral before it enters each query.
	 */
	private String m_ID;
	/**
	 * Selects the retrieval path in execCommand; a value other than the four ISensor period
	 * constants matches no case.
	 */
	private int m_AggPeriodType;
	/**
	 * Inclusive lower bound (>=) on reading time, formatted once in the constructor and placed as
	 * a quoted literal in the readings query.
	 */
	private String m_StartTimestamp;
	/**
	 * Inclusive upper bound (<=); when it is null, the readings query is built with no upper limit
	 * at all.
	 */
	private String m_EndTimestamp;
	/**
	 * Starts false in the constructor and becomes true only after a path has finished all three
	 * queries and their loops.
	 */
	private boolean m_Succeeded;
	/**
	 * Root of the result tree: a combined node whose children are element nodes, each holding its
	 * reading nodes. Every path clears it to null first, so a missing sensor leaves it null.
	 */
	private AbstractData m_CombinedSensor;
	
	/**
	 * Non-static inner class, so creating an instance needs an enclosing command object; it holds
	 * an id, a time string and a value node.
	 */
	public class ValueElement{
		public String id;
		public String time;
		public AbstractData value;
	}
	
	/**
	 * Both bounds are formatted with an explicit UTC zone rather than the JVM default, so the
	 * literals compared in SQL are UTC times.
	 */
	public GetArchiveDataCombinedCommand(String id,int aggPeriodType,long start,long end){
		this.m_ID = id;
		this.m_AggPeriodType = aggPeriodType;
		this.m_StartTimestamp = W3CTimestamp.toString(start, TimeZone.getTimeZone("UTC"));
		this.m_EndTimestamp   = W3CTimestamp.toString(end, TimeZone.getTimeZone("UTC"));
		this.m_Succeeded = false;
	}
	
	@Override
	public boolean succeeded() {
		return this.m_Succeeded;
	}

	/**
	 * Returns the field itself, so the caller and this command share one tree.
	 */
	public AbstractData getResult(){
		return this.m_CombinedSensor;
	}

	/**
	 * Dispatches on the period type and lets each path's exceptions propagate. A period with no
	 * matching case runs no query, leaving succeeded false and the result field untouched.
	 */
	@Override
	public void execCommand(Connection connection,Map conf) throws Exception{
		switch(m_AggPeriodType){
		case ISensor.aggPeriodNone: implRawRetrieveExecCommand(connection,conf);break;
		case ISensor.aggPeriodHourly: implHourlyAggregatedRetrieveExecCommand(connection,conf);break;
		case ISensor.aggPeriodDaily: implDailyAggregatedRetrieveExecCommand(connection,conf);break;
		case ISensor.aggPeriodMonthly: implMonthlyAggregatedRetrieveExecCommand(connection,conf);break;
		}
	}

	@Override
	public String getCommandName() {
		return "GetArchiveCombinedDataArchive";
	}

	@Override
	public short getImplVersion() {
		return 0x0100;
	}
	
	/**
	 * Escapes single quotes so the value can be embedded in an SQL string literal: doubling each
	 * quote keeps the value inside one literal, so O'Brien becomes O''Brien. A null input returns
	 * null, and StringBuffer.append then writes the four characters null into the query.
	 */
	private static String escapeLiteral(String s){
		return (s==null)?null:s.replace("'", "''");
	}
	
	/**
	 * Builds the tree from raw readings. Only elements flagged working='t' enter elementMap, yet
	 * the readings query filters on combined_id alone, so readings of other elements are fetched
	 * and then dropped at the map lookup. Readings are ordered by time only, and appending them in
	 * that order still gives each element its own readings in time order.
	 */
	private void implRawRetrieveExecCommand(Connection connection,Map conf) throws Exception{
		DataFactory df = DataFactory.getInstance();
		Statement stmt = null;
		// Cleared first so that a failed lookup below cannot leave behind a tree from an earlier
		// run.
		m_CombinedSensor = null;
		
		try {
			String sql = null;
			ResultSet rset = null;
			stmt = connection.createStatement();
			
			// ---------------------------------------------------------
			// retrieve information of the combined sensor.
			
			sql = new StringBuffer()
			.append("SELECT ")
			.append("sensor.combined.id, ")
			.append("created, ")
			.append("latitude, ")
			.append("longitude, ")
			.append("attrs ")
			.append("FROM sensor.combined LEFT JOIN profile.combined ON sensor.combined.id=profile.combined.id ")
			.append("WHERE sensor.combined.id='")
			.append(escapeLiteral(this.m_ID))
			.append("'")
			.toString();
			
			// Only the first row is used; any further row with the same id is ignored.
			rset = stmt.executeQuery(sql);
			if(rset.next()){
				// create AbstractData
				m_CombinedSensor = df.create("combined");
				String id = rset.getString("id");
				m_CombinedSensor.setAttribute("id", id);
				String latitude = rset.getString("latitude");
				String longitude = rset.getString("longitude");
				// The LEFT JOIN keeps the sensor even without a profile row; a null latitude or
				// longitude leaves that attribute unset instead of storing null.
				if(latitude!=null){
					m_CombinedSensor.setAttribute("latitude", latitude);
				}
				if(longitude!=null){
					m_CombinedSensor.setAttribute("longitude", longitude);
				}
				String attrs = rset.getString("attrs");
				// Each key of the attrs JSON object becomes a string attribute. Any failure while
				// reading it, even halfway through the keys, is printed and swallowed, so keys set
				// before the failure stay and the rest are lost.
				try{
					JSONObject jobj = new JSONObject(attrs);
					Iterator itr = jobj.keys();
					while(itr.hasNext()){
						String key = (String)itr.next();
						m_CombinedSensor.setAttribute(key, jobj.getString(key));
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}else{
				// if combined sensor could not found
				this.m_CombinedSensor = null;
				// Thrown inside the try and rethrown by the catch below, with the statement closed
				// in finally; m_Succeeded stays as it was.
				throw new SensorNotFoundJalreLinException(this.m_ID);
			}
			rset.close();
			
			//---------------------------------------------------------
			// retrieving working elements of the combined sensor
			
			Map elementMap = new Hashtable();
			// The working='t' filter is what sets this path apart from the aggregated ones, which
			// load every element.
			sql = new StringBuffer()
			.append("SELECT ")
			.append("sensor.element.id,sensorType,attrs ")
			.append("FROM sensor.element LEFT JOIN profile.element ON sensor.element.id=profile.element.id ")
			.append("WHERE sensor.element.working='t' AND sensor.element.combined_id='")
			.append(escapeLiteral(this.m_ID))
			.append("'")
			.toString();
			rset = stmt.executeQuery(sql);
			while(rset.next()){
				AbstractData element  = df.create("element");
				// Each element is appended to the root before its attributes are filled, so the
				// child order follows the row order of this query, which has no ORDER BY.
				m_CombinedSensor.append(element);
				
				String id = rset.getString("id");
				String sensorType = rset.getString("sensorType");
				String attrs = rset.getString("attrs");
				element.setAttribute("id", id);
				if(sensorType!=null){
					element.setAttribute("sensorType", sensorType);
				}
				// Unlike the combined and reading nodes, a failure here is swallowed without
				// printing anything.
				try{
					JSONObject jobj = new JSONObject(attrs);
					Iterator itr = jobj.keys();
					while(itr.hasNext()){
						String key = (String)itr.next();
						element.setAttribute(key, jobj.getString(key));
					}
				}catch(Exception e){}
				
				// Lets readings find their element by id. A repeated id replaces the earlier map
				// entry, so both nodes stay under the root but readings attach only to the later
				// one.
				elementMap.put(id, element);
			}
			rset.close();
			
			//---------------------------------------------------------
			// retrieving values of each elements
			
			if(this.m_EndTimestamp==null){
			sql = new StringBuffer()
			.append("SELECT ")
			.append("raw.archive.id, raw.archive.time, raw.archive.attrs, raw.archive.value, raw.archive.sValue ")
			.append("FROM sensor.element RIGHT JOIN raw.archive ON sensor.element.id=raw.archive.id ")
			.append("WHERE sensor.element.combined_id='")
			.append(escapeLiteral(this.m_ID))
			.append("' AND raw.archive.time>='")
			.append(this.m_StartTimestamp)
			.append("' ORDER BY time")
			.toString();
			}else{
			sql = new StringBuffer()
			.append("SELECT ")
			.append("raw.archive.id, raw.archive.time, raw.archive.attrs, raw.archive.value, raw.archive.sValue ")
			.append("FROM sensor.element RIGHT JOIN raw.archive ON sensor.element.id=raw.archive.id ")
			.append("WHERE sensor.element.combined_id='")
			.append(escapeLiteral(this.m_ID))
			.append("' AND raw.archive.time>='")
			.append(this.m_StartTimestamp)
			.append("' AND raw.archive.time<='")
			.append(this.m_EndTimestamp)
			.append("' ORDER BY time")
			.toString();
			}
			
			rset = stmt.executeQuery(sql);
			while(rset.next()){
				String id = rset.getString("id");
				
				// create AbstractData according to value column.
				AbstractData value = null;
				// A non-null value column gives a value node holding that text; otherwise the node
				// is an sValue node holding the sValue column. For example, value 21.5 gives a
				// value node with text 21.5, while value null and sValue open gives an sValue node
				// with text open. Unlike the aggregated paths, an empty string in value still
				// counts as present.
				String v = rset.getString("value");
				String value_content = null;
				if(v != null){
					value_content = v;
					value = df.create("value");
				}else{
					value_content = rset.getString("sValue");
					value = df.create("sValue");
				}
				
				// set time to AbstractData object
				Timestamp time = rset.getTimestamp("time");
				// Times are passed on as a Calendar in the UTC zone; a null time leaves the time
				// attribute unset.
				if(time!=null){
					Calendar ctime = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
					ctime.setTime(time);
					value.setAttribute("time",ctime);
				}
				
				// set attribute to AbstractData object
				String attrs = rset.getString("attrs");
				try{
					JSONObject jobj = new JSONObject(attrs);
					Iterator itr = jobj.keys();
					while(itr.hasNext()){
						String key = (String)itr.next();
						value.setAttribute(key, jobj.getString(key));
					}
				}catch(Exception exp){
					exp.printStackTrace();
				}
				value.setTextContent(value_content);
				
				// Readings whose id has no entry in elementMap, such as those of non-working
				// elements, are dropped without error.
				Object obj = elementMap.get(id);
				if(obj!=null){
					AbstractData element = (AbstractData)obj;
					element.append(value);
				}
			}
			rset.close();
			
			// Reached only when all three queries and their loops finish without throwing.
			this.m_Succeeded = true;
		} catch(Exception e) {
			// The catch rethrows unchanged; the finally closes the single Statement, which under
			// JDBC also closes any ResultSet still open on it.
			throw e;
		} finally {
			//---------------------------------------------------------
			if (stmt != null) stmt.close();	
		}
	}
	
	/**
	 * Same three steps as the raw path, with three differences: every element of the combined
	 * sensor is loaded, readings come from aggregation.hour through an inner join, and each
	 * reading becomes an aggValue node tagged with timeScope hour.
	 */
	private void implHourlyAggregatedRetrieveExecCommand(Connection connection,Map conf) throws Exception{
		DataFactory df = DataFactory.getInstance();
		Statement stmt = null;
		// Cleared first, as in the raw path, so a missing sensor leaves null here.
		m_CombinedSensor = null;
		
		try {
			String sql = null;
			ResultSet rset = null;
			stmt = connection.createStatement();
			
			// ---------------------------------------------------------
			// retrieve information of the combined sensor.
			
			sql = new StringBuffer()
			.append("SELECT ")
			.append("sensor.combined.id, ")
			.append("created, ")
			.append("latitude, ")
			.append("longitude, ")
			.append("attrs ")
			.append("FROM sensor.combined LEFT JOIN profile.combined ON sensor.combined.id=profile.combined.id ")
			.append("WHERE sensor.combined.id='")
			.append(escapeLiteral(this.m_ID))
			.append("'")
			.toString();
			
			rset = stmt.executeQuery(sql);
			if(rset.next()){
				// create AbstractData
				m_CombinedSensor = df.create("combined");
				String id = rset.getString("id");
				m_CombinedSensor.setAttribute("id", id);
				String latitude = rset.getString("latitude");
				String longitude = rset.getString("longitude");
				if(latitude!=null){
					m_CombinedSensor.setAttribute("latitude", latitude);
				}
				if(longitude!=null){
					m_CombinedSensor.setAttribute("longitude", longitude);
				}
				String attrs = rset.getString("attrs");
				try{
					JSONObject jobj = new JSONObject(attrs);
					Iterator itr = jobj.keys();
					while(itr.hasNext()){
						String key = (String)itr.next();
						m_CombinedSensor.setAttribute(key, jobj.getString(key));
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}else{
				// if combined sensor could not found
				this.m_CombinedSensor = null;
				throw new SensorNotFoundJalreLinException(this.m_ID);
			}
			rset.close();
			
			//---------------------------------------------------------
			// retrieving elements of the combined sensor
			
			Map elementMap = new Hashtable();
			// No working filter here, so every element of the combined sensor receives its
			// aggregated readings.
			sql = new StringBuffer()
			.append("SELECT ")
			.append("sensor.element.id,sensorType,attrs ")
			.append("FROM sensor.element LEFT JOIN profile.element ON sensor.element.id=profile.element.id ")
			.append("WHERE sensor.element.combined_id='")
			.append(escapeLiteral(this.m_ID))
			.append("'")
			.toString();
			rset = stmt.executeQuery(sql);
			while(rset.next()){
				AbstractData element  = df.create("element");
				m_CombinedSensor.append(element);
				
				String id = rset.getString("id");
				String sensorType = rset.getString("sensorType");
				String attrs = rset.getString("attrs");
				element.setAttribute("id", id);
				if(sensorType!=null){
					element.setAttribute("sensorType", sensorType);
				}
				try{
					JSONObject jobj = new JSONObject(attrs);
					Iterator itr = jobj.keys();
					while(itr.hasNext()){
						String key = (String)itr.next();
						element.setAttribute(key, jobj.getString(key));
					}
				}catch(Exception e){}
				
				elementMap.put(id, element);
			}
			rset.close();
			
			//---------------------------------------------------------
			// retrieving values of each elements
			
			if(this.m_EndTimestamp==null){
			// The inner join with sensor.element keeps only readings of this sensor's elements.
			// Ordering by id and then time delivers each element's readings as one block in time
			// order.
			sql = new StringBuffer()
			.append("SELECT ")
			.append("aggregation.hour.id, aggregation.hour.aggregationType, aggregation.hour.time, aggregation.hour.attrs, aggregation.hour.value, aggregation.hour.sValue ")
			.append("FROM sensor.element, aggregation.hour WHERE sensor.element.id=aggregation.hour.id AND sensor.element.combined_id='")
			.append(escapeLiteral(this.m_ID))
			.append("' AND aggregation.hour.time>='")
			.append(this.m_StartTimestamp)
			.append("' ORDER BY aggregation.hour.id, aggregation.hour.time")
			.toString();
			}else{
			sql = new StringBuffer()
			.append("SELECT ")
			.append("aggregation.hour.id, aggregation.hour.aggregationType, aggregation.hour.time, aggregation.hour.attrs, aggregation.hour.value, aggregation.hour.sValue ")
			.append("FROM sensor.element, aggregation.hour WHERE sensor.element.id=aggregation.hour.id AND sensor.element.combined_id='")
			.append(escapeLiteral(this.m_ID))
			.append("' AND aggregation.hour.time>='")
			.append(this.m_StartTimestamp)
			.append("' AND aggregation.hour.time<='")
			.append(this.m_EndTimestamp)
			.append("' ORDER BY aggregation.hour.id, aggregation.hour.time")
			.toString();
			}
			
			rset = stmt.executeQuery(sql);
			while(rset.next()){
				// Every aggregated row becomes an aggValue node, whatever its value column holds.
				AbstractData value = df.create("aggValue");
				String id = rset.getString("id");
				
				Timestamp time = rset.getTimestamp("time");
				if(time!=null){
					Calendar ctime = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
					ctime.setTime(time);
					value.setAttribute("time",ctime);
				}
				
				String aggType = rset.getString("aggregationType");
				// A null or empty aggregationType leaves aggType unset rather than storing an
				// empty string.
				if((aggType!=null)&&(!aggType.equals(""))){
					value.setAttribute("aggType",aggType);
				}
				
				// timeScope is the attribute that marks which table a reading came from; daily and
				// monthly readings carry day and month instead.
				value.setAttribute("timeScope","hour");
				
				String attrs = rset.getString("attrs");
				try{
					JSONObject jobj = new JSONObject(attrs);
					Iterator itr = jobj.keys();
					while(itr.hasNext()){
						String key = (String)itr.next();
						value.setAttribute(key,jobj.getString(key));
					}
				}catch(Exception exp){
					exp.printStackTrace();
				}
				
				String text = rset.getString("value");
				// Text falls back to sValue when value is null or empty, and is left unset when
				// the result is null. For example, value empty and sValue 3 gives text 3, while
				// value empty and sValue null gives no text at all.
				if((text==null)||(text.equals("")))text=rset.getString("sValue");
				if(text!=null)value.setTextContent(text);
				
				// Rows whose id is not in elementMap are skipped without error.
				Object obj = elementMap.get(id);
				if(obj!=null){
					AbstractData element = (AbstractData)obj;
					element.append(value);
				}
			}
			rset.close();
			
			// Set only after all readings are attached.
			this.m_Succeeded = true;
		} catch(Exception e) {
			throw e;
		} finally {
			//---------------------------------------------------------
			if (stmt != null) stmt.close();	
		}
	}
	
	/**
	 * Matches the hourly path, except that readings come from aggregation.day and carry timeScope
	 * day; a change to one aggregated path usually needs the same change in the other two.
	 */
	private void implDailyAggregatedRetrieveExecCommand(Connection connection,Map conf) throws Exception{
		DataFactory df = DataFactory.getInstance();
		Statement stmt = null;
		m_CombinedSensor = null;
		
		try {
			String sql = null;
			ResultSet rset = null;
			stmt = connection.createStatement();
			
			// ---------------------------------------------------------
			// retrieve information of the combined sensor.
			
			sql = new StringBuffer()
			.append("SELECT ")
			.append("sensor.combined.id, ")
			.append("created, ")
			.append("latitude, ")
			.append("longitude, ")
			.append("attrs ")
			.append("FROM sensor.combined LEFT JOIN profile.combined ON sensor.combined.id=profile.combined.id ")
			.append("WHERE sensor.combined.id='")
			.append(escapeLiteral(this.m_ID))
			.append("'")
			.toString();
			
			rset = stmt.executeQuery(sql);
			if(rset.next()){
				// create AbstractData
				m_CombinedSensor = df.create("combined");
				String id = rset.getString("id");
				m_CombinedSensor.setAttribute("id", id);
				String latitude = rset.getString("latitude");
				String longitude = rset.getString("longitude");
				if(latitude!=null){
					m_CombinedSensor.setAttribute("latitude", latitude);
				}
				if(longitude!=null){
					m_CombinedSensor.setAttribute("longitude", longitude);
				}
				String attrs = rset.getString("attrs");
				try{
					JSONObject jobj = new JSONObject(attrs);
					Iterator itr = jobj.keys();
					while(itr.hasNext()){
						String key = (String)itr.next();
						m_CombinedSensor.setAttribute(key, jobj.getString(key));
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}else{
				// if combined sensor could not found
				this.m_CombinedSensor = null;
				throw new SensorNotFoundJalreLinException(this.m_ID);
			}
			rset.close();
			
			//---------------------------------------------------------
			// retrieving elements of the combined sensor
			
			Map elementMap = new Hashtable();
			// Loads every element, as in the hourly path, with no working filter.
			sql = new StringBuffer()
			.append("SELECT ")
			.append("sensor.element.id,sensorType,attrs ")
			.append("FROM sensor.element LEFT JOIN profile.element ON sensor.element.id=profile.element.id ")
			.append("WHERE sensor.element.combined_id='")
			.append(escapeLiteral(this.m_ID))
			.append("'")
			.toString();
			rset = stmt.executeQuery(sql);
			while(rset.next()){
				AbstractData element  = df.create("element");
				m_CombinedSensor.append(element);
				
				String id = rset.getString("id");
				String sensorType = rset.getString("sensorType");
				String attrs = rset.getString("attrs");
				element.setAttribute("id", id);
				if(sensorType!=null){
					element.setAttribute("sensorType", sensorType);
				}
				try{
					JSONObject jobj = new JSONObject(attrs);
					Iterator itr = jobj.keys();
					while(itr.hasNext()){
						String key = (String)itr.next();
						element.setAttribute(key, jobj.getString(key));
					}
				}catch(Exception e){}
				
				elementMap.put(id, element);
			}
			rset.close();
			
			//---------------------------------------------------------
			// retrieving values of each elements
			
			if(this.m_EndTimestamp==null){
			// Ordered by id and then time, so each element receives its daily readings in time
			// order.
			sql = new StringBuffer()
			.append("SELECT ")
			.append("aggregation.day.id, aggregation.day.aggregationType, aggregation.day.time, aggregation.day.attrs, aggregation.day.value, aggregation.day.sValue ")
			.append("FROM sensor.element, aggregation.day WHERE sensor.element.id=aggregation.day.id AND sensor.element.combined_id='")
			.append(escapeLiteral(this.m_ID))
			.append("' AND aggregation.day.time>='")
			.append(this.m_StartTimestamp)
			.append("' ORDER BY aggregation.day.id, aggregation.day.time")
			.toString();
			}else{
			sql = new StringBuffer()
			.append("SELECT ")
			.append("aggregation.day.id, aggregation.day.aggregationType, aggregation.day.time, aggregation.day.attrs, aggregation.day.value, aggregation.day.sValue ")
			.append("FROM sensor.element, aggregation.day WHERE sensor.element.id=aggregation.day.id AND sensor.element.combined_id='")
			.append(escapeLiteral(this.m_ID))
			.append("' AND aggregation.day.time>='")
			.append(this.m_StartTimestamp)
			.append("' AND aggregation.day.time<='")
			.append(this.m_EndTimestamp)
			.append("' ORDER BY aggregation.day.id, aggregation.day.time")
			.toString();
			}
			
			rset = stmt.executeQuery(sql);
			while(rset.next()){
				AbstractData value = df.create("aggValue");
				String id = rset.getString("id");
				
				Timestamp time = rset.getTimestamp("time");
				if(time!=null){
					Calendar ctime = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
					ctime.setTime(time);
					value.setAttribute("time",ctime);
				}
				
				String aggType = rset.getString("aggregationType");
				// As in the hourly path, a null or empty aggregationType leaves aggType unset.
				if((aggType!=null)&&(!aggType.equals(""))){
					value.setAttribute("aggType",aggType);
				}
				
				// Distinguishes daily readings from hourly and monthly ones in the same tree.
				value.setAttribute("timeScope","day");
				
				String attrs = rset.getString("attrs");
				try{
					JSONObject jobj = new JSONObject(attrs);
					Iterator itr = jobj.keys();
					while(itr.hasNext()){
						String key = (String)itr.next();
						value.setAttribute(key,jobj.getString(key));
					}
				}catch(Exception exp){
					exp.printStackTrace();
				}
				
				String text = rset.getString("value");
				// Empty or null value falls back to sValue; text stays unset if both give nothing
				// usable.
				if((text==null)||(text.equals("")))text=rset.getString("sValue");
				if(text!=null)value.setTextContent(text);
				
				// Readings with no matching element node are dropped.
				Object obj = elementMap.get(id);
				if(obj!=null){
					AbstractData element = (AbstractData)obj;
					element.append(value);
				}
			}
			rset.close();
			
			// Reached only when every query and loop above has finished.
			this.m_Succeeded = true;
		} catch(Exception e) {
			throw e;
		} finally {
			//---------------------------------------------------------
			if (stmt != null) stmt.close();	
		}
	}
	
	/**
	 * Matches the hourly and daily paths, using aggregation.month and timeScope month. The id is
	 * read before the root node is created, which changes nothing, since neither step depends on
	 * the other.
	 */
	private void implMonthlyAggregatedRetrieveExecCommand(Connection connection,Map conf) throws Exception{
		DataFactory df = DataFactory.getInstance();
		Statement stmt = null;
		// Cleared first so that a failed lookup leaves getResult returning null.
		m_CombinedSensor = null;
		
		try {
			String sql = null;
			ResultSet rset = null;
			stmt = connection.createStatement();
			
			// ---------------------------------------------------------
			// retrieve information of the combined sensor.
			
			sql = new StringBuffer()
			.append("SELECT ")
			.append("sensor.combined.id, ")
			.append("created, ")
			.append("latitude, ")
			.append("longitude, ")
			.append("attrs ")
			.append("FROM sensor.combined LEFT JOIN profile.combined ON sensor.combined.id=profile.combined.id ")
			.append("WHERE sensor.combined.id='")
			.append(escapeLiteral(this.m_ID))
			.append("'")
			.toString();
			
			rset = stmt.executeQuery(sql);
			if(rset.next()){
				// create AbstractData
				String id = rset.getString("id");
				m_CombinedSensor = df.create("combined");
				m_CombinedSensor.setAttribute("id", id);
				String latitude = rset.getString("latitude");
				String longitude = rset.getString("longitude");
				if(latitude!=null){
					m_CombinedSensor.setAttribute("latitude", latitude);
				}
				if(longitude!=null){
					m_CombinedSensor.setAttribute("longitude", longitude);
				}
				String attrs = rset.getString("attrs");
				try{
					JSONObject jobj = new JSONObject(attrs);
					Iterator itr = jobj.keys();
					while(itr.hasNext()){
						String key = (String)itr.next();
						m_CombinedSensor.setAttribute(key, jobj.getString(key));
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}else{
				// if combined sensor could not found
				this.m_CombinedSensor = null;
				// Thrown before any element query runs, so no partial tree is left behind.
				throw new SensorNotFoundJalreLinException(this.m_ID);
			}
			rset.close();
			
			//---------------------------------------------------------
			// retrieving elements of the combined sensor
			
			Map elementMap = new Hashtable();
			// Loads every element of the combined sensor, with no working filter.
			sql = new StringBuffer()
			.append("SELECT ")
			.append("sensor.element.id,sensorType,attrs ")
			.append("FROM sensor.element LEFT JOIN profile.element ON sensor.element.id=profile.element.id ")
			.append("WHERE sensor.element.combined_id='")
			.append(escapeLiteral(this.m_ID))
			.append("'")
			.toString();
			rset = stmt.executeQuery(sql);
			while(rset.next()){
				AbstractData element  = df.create("element");
				m_CombinedSensor.append(element);
				
				String id = rset.getString("id");
				String sensorType = rset.getString("sensorType");
				String attrs = rset.getString("attrs");
				element.setAttribute("id", id);
				if(sensorType!=null){
					element.setAttribute("sensorType", sensorType);
				}
				try{
					JSONObject jobj = new JSONObject(attrs);
					Iterator itr = jobj.keys();
					while(itr.hasNext()){
						String key = (String)itr.next();
						element.setAttribute(key, jobj.getString(key));
					}
				}catch(Exception e){}
				
				elementMap.put(id, element);
			}
			rset.close();
			
			//---------------------------------------------------------
			// retrieving values of each elements
			
			if(this.m_EndTimestamp==null){
			// Without an end bound, every monthly row from the start time onward is returned.
			sql = new StringBuffer()
			.append("SELECT ")
			.append("aggregation.month.id, aggregation.month.aggregationType, aggregation.month.time, aggregation.month.attrs, aggregation.month.value, aggregation.month.sValue ")
			.append("FROM sensor.element, aggregation.month WHERE sensor.element.id=aggregation.month.id AND sensor.element.combined_id='")
			.append(escapeLiteral(this.m_ID))
			.append("' AND aggregation.month.time>='")
			.append(this.m_StartTimestamp)
			.append("' ORDER BY aggregation.month.id, aggregation.month.time")
			.toString();
			}else{
			sql = new StringBuffer()
			.append("SELECT ")
			.append("aggregation.month.id, aggregation.month.aggregationType, aggregation.month.time, aggregation.month.attrs, aggregation.month.value, aggregation.month.sValue ")
			.append("FROM sensor.element, aggregation.month WHERE sensor.element.id=aggregation.month.id AND sensor.element.combined_id='")
			.append(escapeLiteral(this.m_ID))
			.append("' AND aggregation.month.time>='")
			.append(this.m_StartTimestamp)
			.append("' AND aggregation.month.time<='")
			.append(this.m_EndTimestamp)
			.append("' ORDER BY aggregation.month.id, aggregation.month.time")
			.toString();
			}
			
			rset = stmt.executeQuery(sql);
			while(rset.next()){
				AbstractData value = df.create("aggValue");
				String id = rset.getString("id");
				
				Timestamp time = rset.getTimestamp("time");
				if(time!=null){
					Calendar ctime = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
					ctime.setTime(time);
					value.setAttribute("time",ctime);
				}
				
				String aggType = rset.getString("aggregationType");
				if((aggType!=null)&&(!aggType.equals(""))){
					value.setAttribute("aggType",aggType);
				}
				
				// Marks these readings as monthly within the tree.
				value.setAttribute("timeScope","month");
				
				String attrs = rset.getString("attrs");
				try{
					JSONObject jobj = new JSONObject(attrs);
					Iterator itr = jobj.keys();
					while(itr.hasNext()){
						String key = (String)itr.next();
						value.setAttribute(key,jobj.getString(key));
					}
				}catch(Exception exp){
					exp.printStackTrace();
				}
				
				String text = rset.getString("value");
				// Falls back to sValue when value is null or empty; for example, value null and
				// sValue high gives text high.
				if((text==null)||(text.equals("")))text=rset.getString("sValue");
				if(text!=null)value.setTextContent(text);
				
				// Readings for ids missing from elementMap are skipped.
				Object obj = elementMap.get(id);
				if(obj!=null){
					AbstractData element = (AbstractData)obj;
					element.append(value);
				}
			}
			rset.close();
			
			// Reached only after all three queries succeed.
			this.m_Succeeded = true;
		} catch(Exception e) {
			// Rethrown unchanged after the finally closes the Statement and with it any open
			// ResultSet.
			throw e;
		} finally {
			//---------------------------------------------------------
			if (stmt != null) stmt.close();	
		}
	}
}
