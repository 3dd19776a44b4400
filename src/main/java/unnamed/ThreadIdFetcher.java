/*
 * Asks the server for the id of the connection that ran the query, using CONNECTION_ID(), and
 * returns it as a long.
 */
package unnamed;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

public final class ThreadIdFetcher {

    private Logger log = Logger.getLogger(getClass());

    public final long fetchThreadId(DataSource dataSource) {
       JdbcTemplate db = new JdbcTemplate(dataSource);
       Object threadIdObj = db.queryForObject("SELECT CONNECTION_ID()");

       // The query result is passed through JdbcTemplate.toNumber with Long.class before the cast
       // to Long.
       Long threadId = (Long) JdbcTemplate.toNumber(threadIdObj, Long.class);
       log.debug("Found thread id " + threadId);
       return threadId;
    }

}
