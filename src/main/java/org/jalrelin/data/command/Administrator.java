/*
 * Runs the periodic administration jobs on a server, as a master or a slave. It reads the mode
 * from the configuration and falls back to master. A master first loads the neighbor topology and
 * the admin profile schema in initBatch, then registers six batches; a slave registers four copy
 * batches. After that an endless loop ticks about once a second and runs each batch whose interval
 * divides the tick count. The static batch collection is filled once before the loop and read on
 * every pass.
 */
package org.jalrelin.data.command;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.jalrelin.data.batch.AbstractBatch;
import org.jalrelin.data.batch.AggregationBatch;
import org.jalrelin.data.batch.ChildProfileMergeBatch;
import org.jalrelin.data.batch.CopyAdminBatch;
import org.jalrelin.data.batch.CopyArchiveDataBatch;
import org.jalrelin.data.batch.CopyLatestDataBatch;
import org.jalrelin.data.batch.CopyProfileBatch;
import org.jalrelin.data.batch.DataManagerProfileMergeBatch;
import org.jalrelin.data.batch.ProfileCheckBatch;
import org.jalrelin.data.batch.ProfileSchemaLoadBatch;
import org.jalrelin.data.batch.SensorLivingCheckBatch;
import org.jalrelin.data.db.CommandFactory;
import org.jalrelin.data.db.DatabaseAdapter;
import org.jalrelin.data.db.SetAdminSchemaCommand;
import org.jalrelin.data.expr.AbstractData;
import org.jalrelin.data.expr.AbstractParser;
import org.jalrelin.data.expr.ParserFactory;
import org.jalrelin.data.tools.ConfigManager;
import org.jalrelin.data.tools.LogManager;
import org.jalrelin.data.tools.NeighborManager;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Administrator {
  //MEMO: このクラスは各サーバー上で定期的に実行し、管理を行う
  private static Collection m_BatchCol;
  
  public static void main(String[] args) {
    ConfigManager conf = ConfigManager.getInstance();
    String mode = conf.getStringParameter("/c:jalrelinConfiguration/c:mode/text()");
    // matches needs the whole string, so null or any other value (including "Master") becomes
    // master.
    if (mode == null || !mode.matches("master|slave")) {
      mode = "master";
    }
    m_BatchCol = new ArrayList();
    if (mode.equals("master")) {
      // Runs before any batch is registered, so the topology and schema loading is done before the
      // first pass runs the batches.
      initBatch();
      // バッチを登録
      m_BatchCol.add(new AggregationBatch());
      m_BatchCol.add(new ChildProfileMergeBatch());
      m_BatchCol.add(new DataManagerProfileMergeBatch());
      m_BatchCol.add(new ProfileCheckBatch());
      m_BatchCol.add(new ProfileSchemaLoadBatch());
      m_BatchCol.add(new SensorLivingCheckBatch());
    } else if (mode.equals("slave")) {
      m_BatchCol.add(new CopyAdminBatch());
      m_BatchCol.add(new CopyProfileBatch());
      m_BatchCol.add(new CopyArchiveDataBatch());
      m_BatchCol.add(new CopyLatestDataBatch());
    }
    // Counts passes of the loop, about one per second. Count 0 is a multiple of every interval, so
    // each batch runs on the first pass; with interval 60 a batch runs at passes 0, 60, 120 and so
    // on.
    long count = 0;
    while (true) {
      try {
        Iterator itr = m_BatchCol.iterator();
        while (itr.hasNext()) {
          AbstractBatch batch = (AbstractBatch)itr.next();
          int interval = batch.interval();
          if (count % interval == 0) {
            // A batch that throws is ignored, so the remaining batches in this pass still run.
            try {
              batch.execute();
            } catch (Exception e) {
            }
          }
        }
        // The sleep comes after the batches, so a pass lasts one second plus the time the batches
        // took, and intervals are approximate.
        Thread.sleep(1000);
      } catch (Exception e) {
        e.printStackTrace();
      }
      // Increments after the outer catch too, so a pass that failed still advances the tick.
      ++count;
    }
  }
  
  /**
   * Parses the configured neighbor topology with the "adminNeighbor" parser and hands it to
   * NeighborManager, then parses the admin schema and posts it to the database as a
   * SetAdminSchemaCommand. Every failure is logged and not thrown, so main goes on to register the
   * batches.
   */
  private static void initBatch() {
    // Load neighbor topology
    LogManager.postNormal("master.init.topologyLoader.begin", null);
    ConfigManager config = ConfigManager.getInstance();
    Node neighbor_node = config.getNodeParameter("/c:jalrelinConfiguration/c:neighbor/c:topology/a:neighbor");
  
    // Without the node only an error is logged, with no end marker; with it the end marker is
    // logged even if parsing failed.
    if (neighbor_node != null) {
      try {
        Element xml = (Element)neighbor_node;
        AbstractParser parser = ParserFactory.getInstance().get("adminNeighbor");
        AbstractData neighbor = parser.parse(xml);
  
        NeighborManager nbr = NeighborManager.getInstance();
        nbr.setNeighbor(neighbor);
      } catch (Exception e) {
        LogManager.postError("master.init.topologyLoader.error", e.getMessage());
      }
      LogManager.postNormal("master.init.topologyLoader.end", null);
    } else {
      LogManager.postError("master.init.topologyLoader.error", "Failed to load neighbor topology information.");
    }
    
    // Load default profileSchema
    LogManager.postNormal("master.init.profileSchemaLoader.begin", null);
    Node schema_node = config.getNodeParameter("/c:jalrelinConfiguration/c:profileSchema/c:schema/a:adminSchema");
    // A missing schema node is not an error here: only the begin and end messages are logged.
    if (schema_node != null) {
      try {
        AbstractParser parser = ParserFactory.getInstance().get("adminSchema");
        AbstractData profileSchema = parser.parse((Element)schema_node);
        SetAdminSchemaCommand command = CommandFactory.createSetAdminSchemaCommand(profileSchema);
        DatabaseAdapter db = DatabaseAdapter.getInstance();
        db.postCommand(command);
        // postCommand may finish without throwing and still report failure, so the command's own
        // flag decides which message is logged.
        if (command.succeeded()) {
          LogManager.postNormal("master.init.profileSchemaLoader.message", "profileSchema Loaded.");
        } else {
          LogManager.postError("master.init.profileSchemaLoader.error", "Failed to load schema though it is given.");
        }
      } catch (Exception e) {
        LogManager.postError("master.init.profileSchemaLoader.error", e.getMessage());
      }
    }
    LogManager.postNormal("master.init.profileSchemaLoader.end", null);
    
    // Pauses one second before main registers the batches and enters the loop.
    try { Thread.sleep(1000L); } catch (Exception e) {}
  }
}
