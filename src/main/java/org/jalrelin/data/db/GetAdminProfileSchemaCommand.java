/*
 * Reads every row of admin.schema, sorted by name, into a "profileSchema" node with one "schema"
 * child per row. Each child copies seven text columns as attributes and gets multilanguage only
 * when that boolean column is true. The result becomes visible through getResult only after all
 * rows are read, and succeeded() turns true at the same point.
 */
package org.jalrelin.data.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;

import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.DataFactory;

public class GetAdminProfileSchemaCommand implements IDbCommand
{
    private boolean m_Succeeded;
    private AbstractData m_ProfileSchema = null;

    /**
     * Protected, so instances come from this package or a subclass.
     */
    protected GetAdminProfileSchemaCommand() {
        m_Succeeded = false;
    }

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
        return m_ProfileSchema;
    }

    /* (non-Javadoc)
     * @see org.jalrelin.data.db.IDbCommand#execCommand(java.sql.Connection, java.util.Map)
     */
    public void execCommand(Connection connection, Map conf) throws Exception
    {
        Statement stmt = null;
        try {
            DataFactory df = DataFactory.getInstance();
            // Built in a local and stored into m_ProfileSchema only at the end, so a failing query
            // leaves getResult at its previous value, null on a first call.
            AbstractData profileSchema = df.create("profileSchema");
            
            stmt = connection.createStatement();
            ResultSet rset = stmt.executeQuery("SELECT * FROM admin.schema ORDER BY name;");
            while ( rset.next() ) {
                AbstractData schema = df.create("schema");
                schema.setAttribute("name", rset.getString("name"));
                schema.setAttribute("type", rset.getString("type"));
                schema.setAttribute("class", rset.getString("class"));
                schema.setAttribute("value", rset.getString("value"));
                schema.setAttribute("description", rset.getString("description"));
                schema.setAttribute("visibility", rset.getString("visibility"));
                schema.setAttribute("delegate", rset.getString("delegate"));
                // A false or SQL NULL multilanguage leaves the attribute absent rather than set to
                // "false".
                if ( rset.getBoolean("multilanguage") ) {
                    schema.setAttribute("multilanguage", "true");
                }
                profileSchema.append(schema);
            }
            rset.close();
            
            m_ProfileSchema = profileSchema;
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
        return "GetAdminProfileSchemaCommand";
    }

    /* (non-Javadoc)
     * @see org.jalrelin.data.db.IDbCommand#getImplVersion()
     */
    public short getImplVersion() {
        return 0x0100;
    }
    
}
