/* Stand-in for outside code that can't be had here: the common library's lookup of the JDBC URL a configuration names. */
package oracle.dbtools.common.config.db;

import oracle.dbtools.plugin.api.conf.Configuration;

public interface DatabaseURLs {
  String getURL(Configuration conf);
}
