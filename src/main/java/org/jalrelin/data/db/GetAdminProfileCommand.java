/*
 * Loads the admin profile into one "collection" tree in three passes over a single Statement. The
 * first pass builds a "combined" record per id from admin.combined_index and appends it to the
 * collection. The second builds "element" records from admin.element_index but keeps them only in
 * a lookup map. The third reads admin.element and appends each element under its combined record.
 * Two maps keyed by id join the passes, so the third pass must run after the first two, and
 * succeeded() turns true only when all three finish.
 */
package org.jalrelin.data.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Map;

import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.DataFactory;

public class GetAdminProfileCommand implements IDbCommand
{
    private boolean m_Succeeded = false;
    /**
     * Created anew at the start of each execCommand call, before any query, so after a failure
     * getResult returns whatever part of the tree was built.
     */
    private AbstractData m_Collection;
    
    /* (non-Javadoc)
     * @see org.jalrelin.data.db.IDbCommand#succeeded()
     */
    public boolean succeeded()
    {
        return m_Succeeded;
    }
    
    /* (non-Javadoc)
     * @see org.jalrelin.data.db.IDbCommand#getResult()
     */
    public AbstractData getResult()
    {
        return m_Collection;
    }
    
    /* (non-Javadoc)
     * @see org.jalrelin.data.db.IDbCommand#execCommand(java.sql.Connection, java.util.Map)
     */
    public void execCommand(Connection connection, Map conf) throws Exception
    {
        DataFactory df = DataFactory.getInstance();
        m_Collection = df.create("collection");
        
        // One Statement serves all three queries; each ResultSet is closed before the next
        // executeQuery, and the finally block closes the statement whether or not a query fails.
        Statement stmt = null;
        
        try {
            stmt = connection.createStatement();
            
            // Populate combined_index
            Map combinedMap = new Hashtable();
            String sql = "SELECT id, name, sValue, fValue, iValue, tValue FROM admin.combined_index ORDER BY id";
            String id = null;
            AbstractData combined = null;
            ResultSet rset = stmt.executeQuery(sql);
            // Rows arrive sorted by id, so all name/value rows of one id are adjacent and a new
            // record starts only when the id changes; unsorted rows would split one id into
            // several records, with the map keeping only the last.
            while ( rset.next() ) {
                String cid = rset.getString("id");
                String name = rset.getString("name");
                if ( !cid.equals(id) ) {
                    id = cid;
                    combined = df.create("combined");
                    combined.setAttribute("id", id);
                    combinedMap.put(id, combined);
                    m_Collection.append(combined);
                }
                
                String value = null;
                // Takes the first non-null of sValue, fValue, iValue and tValue; e.g. sValue null
                // and fValue "2.5" set attribute name to "2.5". A row with all four null adds no
                // attribute, though its id still gets a record.
                if ( value == null ) value = rset.getString("sValue");
                if ( value == null ) value = rset.getString("fValue");
                if ( value == null ) value = rset.getString("iValue");
                if ( value == null ) value = rset.getString("tValue");
                if ( value != null ) combined.setAttribute(name, value);
            }
            rset.close();
            
            // Populate element index
            Map elementMap = new Hashtable();
            sql = "SELECT id,name,sValue,fValue,iValue,tValue FROM admin.element_index ORDER BY id;";
            id = null;
            AbstractData element = null;
            rset = stmt.executeQuery(sql);
            // Same grouping as the first pass, but elements are not added to the collection here;
            // they appear in the result only if the third pass links them to a combined record.
            while ( rset.next() ) {
                String cid = rset.getString("id");
                String name = rset.getString("name");
                if ( !cid.equals(id) ) {
                    id = cid;
                    element = df.create("element");
                    element.setAttribute("id", id);
                    elementMap.put(id, element);
                }
                
                String value = null;
                if ( value == null ) value = rset.getString("sValue");
                if ( value == null ) value = rset.getString("fValue");
                if ( value == null ) value = rset.getString("iValue");
                if ( value == null ) value = rset.getString("tValue");
                if ( value != null ) element.setAttribute(name, value);
            }
            rset.close();
            
            // Associate index with elements
            sql = "SELECT id,combined_id FROM admin.element ORDER BY combined_id;";
            rset = stmt.executeQuery(sql);
            id = null; combined = null;
            while ( rset.next() ) {
                String combined_id = rset.getString("combined_id");
                String element_id = rset.getString("id");
                // Sorted by combined_id, so the map lookup happens once per group. A combined_id
                // with no index rows gets a new record holding only its id, appended after the
                // indexed ones.
                if ( !combined_id.equals(id) ) {
                    id = combined_id;
                    combined = (AbstractData) combinedMap.get(id);
                    if ( combined == null ) {
                        combined = df.create("combined");
                        combined.setAttribute("id", id);
                        combinedMap.put(id, combined);
                        m_Collection.append(combined);
                    }
                }
                element = (AbstractData) elementMap.get(element_id);
                // An element id without index rows still yields an element carrying just its id.
                if ( element == null ) {
                    element = df.create("element");
                    element.setAttribute("id", element_id);
                    elementMap.put(element_id, element);
                }
                if ( element != null && combined != null ) {
                    combined.append(element);
                }
            }
            rset.close();
            m_Succeeded = true;
        }
        catch (Exception e) {
            throw e;
        } finally {
            if (stmt != null) stmt.close();
        }
    }

    /* (non-Javadoc)
     * @see org.jalrelin.data.db.IDbCommand#getCommandName()
     */
    public String getCommandName() {
        return "GetAdminProfile";
    }

    /* (non-Javadoc)
     * @see org.jalrelin.data.db.IDbCommand#getImplVersion()
     */
    public short getImplVersion() {
        return 0x0100;
    }

}
