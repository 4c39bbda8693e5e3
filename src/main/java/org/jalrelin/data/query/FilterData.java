/*
 * Holds one filter from a query: a target class, an attribute name and up to seven string bounds
 * (eq, neq, lt, gt, lteq, gteq, contains), set by FilterParser or through setAttribute. The same
 * fields are written out as a namespaced XML element, as a JSON object, or through
 * generatePredicateElement as an SQL predicate that QueryData joins into its statement. No
 * children or text content are kept, so those interface methods return null or do nothing.
 */
package org.jalrelin.data.query;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.AbstractDataFormatter;
import org.jalrelin.data.tools.ProfileSchemaProcessor;
import org.jalrelin.data.tools.ProfileSchemaProcessor.Schema;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class FilterData implements AbstractData {

	/**
	 * Compared with the target passed to generatePredicateElement; a null value matches only a
	 * null target.
	 */
	String m_TargetClass;
	
	/**
	 * The value id compares the id column directly; any other name is looked up in the profile
	 * schema and matched through the combined index.
	 */
	String m_AttrName;
	
	/**
	 * Each bound keeps the raw string from the request; how it is written into SQL depends on the
	 * attribute's schema type.
	 */
	String m_EQ;
	
	String m_NEQ;
	
	String m_LT;
	
	String m_GT;
	
	String m_LTEQ;
	
	String m_GTEQ;
	
	/**
	 * Used as a substring match, and only for id and string attributes.
	 */
	String m_Contains;
	
	@Override
	public void append(AbstractData child) {
		// do nothing
	}

	/**
	 * Null and unknown names return null, the same as a bound that is not set.
	 */
	@Override
	public Object getAttribute(String attrName) {
		if (attrName == null) {
			return null;
		}
		
		if (attrName.equals("targetClass")) {
			return m_TargetClass;
		} else if (attrName.equals("attrName")) {
			return m_AttrName;
		} else if (attrName.equals("eq")) {
			return m_EQ;
		} else if (attrName.equals("neq")) {
			return m_NEQ;
		} else if (attrName.equals("lt")) {
			return m_LT;
		} else if (attrName.equals("gt")) {
			return m_GT;
		} else if (attrName.equals("lteq")) {
			return m_LTEQ;
		} else if (attrName.equals("gteq")) {
			return m_GTEQ;
		} else if (attrName.equals("contains")) {
			return m_Contains;
		}
		
		return null;
	}

	/**
	 * Builds a new map each call holding only the bounds that are set; the null checks are
	 * required because Hashtable rejects null values.
	 */
	@Override
	public Map getAttributes() {
		Map attrs = new Hashtable();
		if (m_TargetClass != null) {
			attrs.put("targetClass", m_TargetClass);
		}
		if (m_AttrName != null) {
			attrs.put("attrName", m_AttrName);
		}
		if (m_EQ != null) {
			attrs.put("eq", m_EQ);
		}
		if (m_NEQ != null) {
			attrs.put("neq", m_NEQ);
		}
		if (m_LT != null) {
			attrs.put("lt", m_LT);
		}
		if (m_GT != null) {
			attrs.put("gt", m_GT);
		}
		if (m_LTEQ != null) {
			attrs.put("lteq", m_LTEQ);
		}
		if (m_GTEQ != null) {
			attrs.put("gteq", m_GTEQ);
		}
		if (m_Contains != null) {
			attrs.put("contains", m_Contains);
		}
		
		return attrs;
	}

	@Override
	public Collection getChildren() {
		// FilterData has no children
		return null;
	}

	@Override
	public String getDataType() {
		return "Filter";
	}
	
	/**
	 * Lowercase name used as the JSON key in QueryData and as the factory and parser key, while
	 * getDataType's capitalized form is what QueryData.append tests.
	 */
	public String getPublicDataType() {
		return "filter";
	}

	@Override
	public String getTextContent() {
		// FilterData has no text content
		return null;
	}
	
	@Override
	public Element getXml(Document doc) {
		AbstractDataFormatter globalFormatter = AbstractDataFormatter.getGlobalInstance();
		return getXml(doc, globalFormatter);
	}

	@Override
	public Element getXml(Document doc, AbstractDataFormatter fm) {
		final String NS = "http://live-e.org/Query/2007/03/";
		// Each set value passes through the formatter's entity conversion; unset bounds leave no
		// attribute, which FilterParser reads back as unset.
		Element filter = doc.createElementNS(NS, "filter");
		
		if (m_TargetClass != null) {
			filter.setAttribute("targetClass", fm.toXMLEntityString(m_TargetClass));
		}
		if (m_AttrName != null) {
			filter.setAttribute("attrName", fm.toXMLEntityString(m_AttrName));
		}
		if (m_EQ != null) {
			filter.setAttribute("eq", fm.toXMLEntityString(m_EQ));
		}
		if (m_NEQ != null) {
			filter.setAttribute("neq", fm.toXMLEntityString(m_NEQ));
		}
		if (m_LT != null) {
			filter.setAttribute("lt", fm.toXMLEntityString(m_LT));
		}
		if (m_GT != null) {
			filter.setAttribute("gt", fm.toXMLEntityString(m_GT));
		}
		if (m_LTEQ != null) {
			filter.setAttribute("lteq", fm.toXMLEntityString(m_LTEQ));
		}
		if (m_GTEQ != null) {
			filter.setAttribute("gteq", fm.toXMLEntityString(m_GTEQ));
		}
		if (m_Contains != null) {
			filter.setAttribute("contains", fm.toXMLEntityString(m_Contains));
		}
		
		return filter;
	}

	/**
	 * Uses the same keys as the XML form; a JSONException is only printed, so a partly filled
	 * object can be returned.
	 */
	@Override
	public JSONObject getJSON() {
		JSONObject result = new JSONObject();
		
		try {
			if (m_TargetClass != null) {
				result.put("targetClass", m_TargetClass);
			}
			if (m_AttrName != null) {
				result.put("attrName", m_AttrName);
			}
			if (m_EQ != null) {
				result.put("eq", m_EQ);
			}
			if (m_NEQ != null) {
				result.put("neq", m_NEQ);
			}
			if (m_LT != null) {
				result.put("lt", m_LT);
			}
			if (m_GT != null) {
				result.put("gt", m_GT);
			}
			if (m_LTEQ != null) {
				result.put("lteq", m_LTEQ);
			}
			if (m_GTEQ != null) {
				result.put("gteq", m_GTEQ);
			}
			if (m_Contains != null) {
				result.put("contains", m_Contains);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
	public JSONObject getJSON(AbstractDataFormatter fm) {
		return null;
	}

	@Override
	public void remove(AbstractData child) {
		// do nothing
	}

	/**
	 * Clears one bound by its XML name; unknown names change nothing.
	 */
	@Override
	public void removeAttribute(String attrName) {
		if (attrName == null) {
			return;
		}	
		if (attrName.equals("targetClass")) {
			m_TargetClass = null;
		} else if (attrName.equals("attrName")) {
			m_AttrName = null;
		} else if (attrName.equals("eq")) {
			m_EQ = null;
		} else if (attrName.equals("neq")) {
			m_NEQ = null;
		} else if (attrName.equals("lt")) {
			m_LT = null;
		} else if (attrName.equals("gt")) {
			m_GT = null;
		} else if (attrName.equals("lteq")) {
			m_LTEQ = null;
		} else if (attrName.equals("gteq")) {
			m_GTEQ = null;
		} else if (attrName.equals("contains")) {
			m_Contains = null;
		}
	}

	/**
	 * Values are cast to String, so a value of any other type throws ClassCastException; names not
	 * listed are ignored.
	 */
	@Override
	public void setAttribute(String attrName, Object value) {
		if (attrName == null) {
			return;
		}	
		if (attrName.equals("targetClass")) {
			m_TargetClass = (String) value;
		} else if (attrName.equals("attrName")) {
			m_AttrName = (String) value;
		} else if (attrName.equals("eq")) {
			m_EQ = (String) value;
		} else if (attrName.equals("neq")) {
			m_NEQ = (String) value;
		} else if (attrName.equals("lt")) {
			m_LT = (String) value;
		} else if (attrName.equals("gt")) {
			m_GT = (String) value;
		} else if (attrName.equals("lteq")) {
			m_LTEQ = (String) value;
		} else if (attrName.equals("gteq")) {
			m_GTEQ = (String) value;
		} else if (attrName.equals("contains")) {
			m_Contains = (String) value;
		}
	}

	@Override
	public void setTextContent(String text) {
		// do nothing
	}

	// doubles single quotes so a value stays inside its SQL string literal
	private static String escapeSQL(String value) {
		// Example: O'Neil becomes O''Neil.
		return value.replace("'", "''");
	}

	// writes a numeric value as a plain SQL number, or as a quoted literal if it is not a number
	private static String toSQLNumber(String value) {
		try {
			// The trim drops padding and BigDecimal accepts exponent forms: " 1e3 " yields 1000,
			// while abc falls back to the quoted 'abc'; callers pass only non-null values.
			return new BigDecimal(value.trim()).toPlainString();
		} catch (NumberFormatException e) {
			return "'" + escapeSQL(value) + "'";
		}
	}
	
	/**
	 * Builds one predicate that starts with a space so it can follow WHERE or AND directly, or
	 * returns null when the target class differs or no attribute name is set. Each set bound adds
	 * a clause ending in " AND", and those last four characters are cut once all clauses are in.
	 */
	public String generatePredicateElement(String targetClass) {
		
		// Two null targets count as the same; a null filter target never matches a named one.
		boolean isSameTarget = (m_TargetClass == null && targetClass == null || m_TargetClass != null && m_TargetClass.equals(targetClass));
		
		if (!isSameTarget || m_AttrName == null) {
			return null;
		}
		
		StringBuilder sb;
		int length;
		
		// For id, every bound is quoted as a string; e.g. eq=a and gt=b give " id='a' AND id>'b'".
		if (m_AttrName.equals("id")) {
			sb = new StringBuilder();
			
			if (m_EQ != null) {
				sb.append(" id='");
				sb.append(escapeSQL(m_EQ));
				sb.append("' AND");
			}
			if (m_NEQ != null) {
				sb.append(" id!='");
				sb.append(escapeSQL(m_NEQ));
				sb.append("' AND");
			}
			if (m_LT != null) {
				sb.append(" id<'");
				sb.append(escapeSQL(m_LT));
				sb.append("' AND");
			}
			if (m_GT != null) {
				sb.append(" id>'");
				sb.append(escapeSQL(m_GT));
				sb.append("' AND");
			}
			if (m_LTEQ != null) {
				sb.append(" id<='");
				sb.append(escapeSQL(m_LTEQ));
				sb.append("' AND");
			}
			if (m_GTEQ != null) {
				sb.append(" id>='");
				sb.append(escapeSQL(m_GTEQ));
				sb.append("' AND");
			}
			if (m_Contains != null) {
				sb.append(" id LIKE '%");
				sb.append(escapeSQL(m_Contains));
				sb.append("%' AND");
			}
			
			if (sb.length() == 0) {
				sb.append(" id IS NOT NULL AND");	// no bound is set: every id matches
			}
			length = sb.length();
			// The four trimmed characters are " AND" from the last clause.
			sb.delete(length - 4, length);  // delete the last AND in " AND"
						
		} else {
			// Any other attribute becomes a subquery on the combined index keyed by name; when no
			// bound applies, the final trim removes this " AND" and leaves only the name test.
			sb = new StringBuilder(" id IN (SELECT id FROM admin.combined_index WHERE name='");
			sb.append(escapeSQL(m_AttrName));
			sb.append("' AND");
		
			ProfileSchemaProcessor schema = ProfileSchemaProcessor.getInstance();
			// The schema type chooses the column: integer uses iValue, float fValue, boolean and
			// string sValue, and time tValue; contains is applied only for ids and strings.
			int type = schema.getDataType(m_AttrName);
		
			switch (type) {
			// Numbers go in unquoted via toSQLNumber and contains is ignored; for an integer
			// attribute temp with lt=9 and gt=5 the result is " id IN (SELECT id FROM
			// admin.combined_index WHERE name='temp' AND iValue<9 AND iValue>5)".
			case Schema.SCHEMA_TYPE_INTEGER:
			
				if (m_EQ != null) {
					sb.append(" iValue=");
					sb.append(toSQLNumber(m_EQ));
					sb.append(" AND");
				}
				if (m_NEQ != null) {
					sb.append(" iValue!=");
					sb.append(toSQLNumber(m_NEQ));
					sb.append(" AND");
				}
				if (m_LT != null) {
					sb.append(" iValue<");
					sb.append(toSQLNumber(m_LT));
					sb.append(" AND");
				}
				if (m_GT != null) {
					sb.append(" iValue>");
					sb.append(toSQLNumber(m_GT));
					sb.append(" AND");
				}
				if (m_LTEQ != null) {
					sb.append(" iValue<=");
					sb.append(toSQLNumber(m_LTEQ));
					sb.append(" AND");
				}
				if (m_GTEQ != null) {
					sb.append(" iValue>=");
					sb.append(toSQLNumber(m_GTEQ));
					sb.append(" AND");
				}
			
				break;
			
			// Same clauses as the integer case, written against fValue.
			case Schema.SCHEMA_TYPE_FLOAT:

				if (m_EQ != null) {
					sb.append(" fValue=");
					sb.append(toSQLNumber(m_EQ));
					sb.append(" AND");
				}
				if (m_NEQ != null) {
					sb.append(" fValue!=");
					sb.append(toSQLNumber(m_NEQ));
					sb.append(" AND");
				}
				if (m_LT != null) {
					sb.append(" fValue<");
					sb.append(toSQLNumber(m_LT));
					sb.append(" AND");
				}
				if (m_GT != null) {
					sb.append(" fValue>");
					sb.append(toSQLNumber(m_GT));
					sb.append(" AND");
				}
				if (m_LTEQ != null) {
					sb.append(" fValue<=");
					sb.append(toSQLNumber(m_LTEQ));
					sb.append(" AND");
				}
				if (m_GTEQ != null) {
					sb.append(" fValue>=");
					sb.append(toSQLNumber(m_GTEQ));
					sb.append(" AND");
				}
			
				break;
			
			// Only eq and neq apply; a value starting with lowercase t means true and anything
			// else false, so True and yes both map to 'false'.
			case Schema.SCHEMA_TYPE_BOOLEAN:

				if (m_EQ != null) {
					if (m_EQ.startsWith("t")) {
						sb.append(" sValue='true' AND");
					} else {
						sb.append(" sValue='false' AND");
					}
				}
				if (m_NEQ != null) {
					if (m_NEQ.startsWith("t")) {
						sb.append(" sValue!='true' AND");
					} else {
						sb.append(" sValue!='false' AND");
					}
				}

				break;
			
			// Times are written as quoted, escaped literals; contains is ignored.
			case Schema.SCHEMA_TYPE_TIME:

				if (m_EQ != null) {
					sb.append(" tValue='");
					sb.append(escapeSQL(m_EQ));
					sb.append("' AND");
				}
				if (m_NEQ != null) {
					sb.append(" tValue!='");
					sb.append(escapeSQL(m_NEQ));
					sb.append("' AND");
				}
				if (m_LT != null) {
					sb.append(" tValue<'");
					sb.append(escapeSQL(m_LT));
					sb.append("' AND");
				}
				if (m_GT != null) {
					sb.append(" tValue>'");
					sb.append(escapeSQL(m_GT));
					sb.append("' AND");
				}
				if (m_LTEQ != null) {
					sb.append(" tValue<='");
					sb.append(escapeSQL(m_LTEQ));
					sb.append("' AND");
				}
				if (m_GTEQ != null) {
					sb.append(" tValue>='");
					sb.append(escapeSQL(m_GTEQ));
					sb.append("' AND");
				}

				break;
			
			case Schema.SCHEMA_TYPE_STRING:

				if (m_EQ != null) {
					sb.append(" sValue='");
					sb.append(escapeSQL(m_EQ));
					sb.append("' AND");
				}
				if (m_NEQ != null) {
					sb.append(" sValue!='");
					sb.append(escapeSQL(m_NEQ));
					sb.append("' AND");
				}
				if (m_LT != null) {
					sb.append(" sValue<'");
					sb.append(escapeSQL(m_LT));
					sb.append("' AND");
				}
				if (m_GT != null) {
					sb.append(" sValue>'");
					sb.append(escapeSQL(m_GT));
					sb.append("' AND");
				}
				if (m_LTEQ != null) {
					sb.append(" sValue<='");
					sb.append(escapeSQL(m_LTEQ));
					sb.append("' AND");
				}
				if (m_GTEQ != null) {
					sb.append(" sValue>='");
					sb.append(escapeSQL(m_GTEQ));
					sb.append("' AND");
				}
				if (m_Contains != null) {
					sb.append(" sValue LIKE '%");
					sb.append(escapeSQL(m_Contains));
					sb.append("%' AND");
				}

				break;
				
			// An unknown type adds no value clause, so only the name test remains.
			default:	
				break;
			}
			
			length = sb.length();
			// Removes either the last bound's " AND" or, when none was added, the one after the
			// name test.
			sb.delete(length - 4, length);  // delete the last AND in " AND"
			
			// Closes the IN subquery opened at the start of this branch.
			sb.append(")");	

		}		

		return sb.toString();
	}

}
