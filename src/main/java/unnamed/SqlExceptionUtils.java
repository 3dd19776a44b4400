package unnamed;

import java.sql.SQLException;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class SqlExceptionUtils {

    private static Logger log;

    static {
        Logger.getLogger( SqlExceptionUtils.class );
    }


    /**
     *  Returns the root cause of a throwable; if an SQLException is found in the cause chain,
     *  the last throwable in that exception's chain is returned instead.
     *
     * @param throwable  the originating throwable.
     * @return           the root cause of the throwable.
     */
    public static Throwable getRootCause( Throwable throwable ) {
        // Walks the cause chain until it reaches an SQLException or a throwable with no cause. A
        // null argument throws NullPointerException.
        while ( !( throwable instanceof SQLException ) ) {
            if ( throwable.getCause() == null ) {
                return throwable;
            }
            throwable = throwable.getCause();
        }
        return getLastSqlException( (SQLException) throwable );
    }

    /**
     * Returns the last throwable reached by iterating the given SQLException.
     */
    public static Throwable getLastSqlException( SQLException sqlException ) {
        Throwable result = null;
        // SQLException iterates over itself first, then its causes and chained exceptions. The
        // loop keeps the last one, so the result is not null.
        for ( Iterator it = sqlException.iterator(); it.hasNext(); ) {
            result = (Throwable) it.next();
        }
        return result;
    }
}
