/*
 * Builds a collection of "combined" records with attached "element" records, and also stamps each
 * combined record with the site and update time stored for it in admin.combined. The first two
 * passes turn admin.combined_index and admin.element_index rows into records kept in maps by id.
 * The third walks admin.combined left-joined to admin.element and uses those maps to attach
 * elements. Because that join starts from admin.combined, every combined row is visited even when
 * it has no elements. succeeded() turns true only after the third pass.
 */
package org.jalrelin.data.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Map;

import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.DataFactory;

public class GetAdminProfileReplicateCommand implements IDbCommand
{
    private boolean m_Succeeded = false;
    /**
     * Created anew at the start of each execCommand call, before any query, so after a failure
     * getResult returns the partly built tree.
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
        
        // One Statement runs all three queries; each ResultSet is closed before the next
        // executeQuery, and the finally block closes the statement even on failure.
        Statement stmt = null;
        
        try {
            stmt = connection.createStatement();
            
            // Populate combined_index
            Map combinedMap = new Hashtable();
            String sql = "SELECT id, name, sValue, fValue, iValue, tValue FROM admin.combined_index ORDER BY id";
            String id = null;
            AbstractData combined = null;
            ResultSet rset = stmt.executeQuery(sql);
            // Rows sorted by id keep each id's name/value rows together, so a new record starts
            // only when the id changes.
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
                // First non-null of sValue, fValue, iValue, tValue wins; e.g. sValue null and
                // fValue "2.5" set name to "2.5". All four null adds no attribute.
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
            // Elements go only into the map here; the third pass decides which of them reach the
            // result.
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
            sql = "SELECT admin.combined.id AS combined_id, admin.combined.site, admin.combined.updated, admin.element.id AS element_id FROM admin.combined LEFT JOIN admin.element ON admin.combined.id=admin.element.combined_id ORDER BY admin.combined.id;";
            rset = stmt.executeQuery(sql);
            id = null; combined = null;
            // With the LEFT JOIN, a combined record with two elements yields two rows sharing
            // combined_id, and one with no elements yields a single row whose element_id is null.
            while ( rset.next() ) {
                String combined_id = rset.getString("combined_id");
                String element_id = rset.getString("element_id");
                if ( !combined_id.equals(id ) ) {
                    id = combined_id;
                    combined = (AbstractData) combinedMap.get(id);
                    // A combined row without index entries gets a new record holding only its id,
                    // appended after the indexed ones.
                    if ( combined == null ) {
                        combined = df.create("combined");
                        combined.setAttribute("id", id);
                        combinedMap.put(id, combined);
                        m_Collection.append(combined);
                    }
                    
                    // site and updated come from admin.combined and repeat on every row of a
                    // group, so they are read only on its first row and stored as adminSite and
                    // adminUpdated.
                    String site = rset.getString("site");
                    String updated = rset.getString("updated");
                    if ( combined != null ) {
                        combined.setAttribute("adminSite", site);
                        combined.setAttribute("adminUpdated", updated);
                    }
                }
                
                // Skips the null element_id of a combined record with no elements, so such a
                // record stays in the collection with no children.
                if ( element_id != null ) {
                    element = (AbstractData) elementMap.get(element_id);
                    // An element id without index rows still yields an element carrying just its
                    // id.
                    if ( element == null ) {
                        element = df.create("element");
                        element.setAttribute("id", element_id);
                        elementMap.put(element_id, element);
                    }
                    if ( element != null && combined != null )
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
        return "GetAdminProfileReplicate";
    }

    /* (non-Javadoc)
     * @see org.jalrelin.data.db.IDbCommand#getImplVersion()
     */
    public short getImplVersion() {
        return 0x0100;
    }

}
