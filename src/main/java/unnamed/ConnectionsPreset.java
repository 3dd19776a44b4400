/*
 * Preset keyed "Cons" that charts the busiest users in a date range. It builds each user's
 * "threads connected" series through ProviderRegistry and keeps users whose peak is above zero. It
 * then sorts them by descending peak and returns at most ten of their series names. The scan
 * itself runs inside SwingTasks.supplyWithTimer.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import org.jfree.data.time.TimeSeries;

public final class ConnectionsPreset extends AbstractPreset {
    private static final int MAX_USERS = 10;
    private static String label = "Cons";

    @Override
    public final List getVariables(DateRange dateRange) {
        List result = new ArrayList();

        for (Object o : collectUserConnections(dateRange)) {
            UserConnection userConnection = (UserConnection) o;
            // The check comes before the add, so the list stops at exactly MAX_USERS names. For
            // example, 14 qualifying users yield the first 10 in sorted order.
            if (result.size() >= MAX_USERS) {
                break;
            }
            result.add(new NameToken(userConnection.userName));
        }

        return result;
    }

    // Users with any connected threads in the range, busiest first
    private static List collectUserConnections(DateRange dateRange) {
        return (List) SwingTasks.supplyWithTimer((Supplier<List>) () -> {
            List list = new ArrayList();
            for (UserRef user : (List<UserRef>) UserTable.INSTANCE.getAll()) {
                UserConnection userConnection;
                userConnection = new UserConnection();
                // The same string is both the series name queried here and the NameToken returned
                // by getVariables.
                userConnection.userName = "User " + user.name + " threads connected";
                TimeSeries series = ProviderRegistry.buildSeries(dateRange, new NameToken(userConnection.userName), 0);
                for (int i = 0; i < series.getItemCount(); i++) {
                    Double value = (Double) series.getDataItem(i).getValue();
                    // This keeps the highest value seen over the range, not the latest one. A user
                    // connected only briefly still ranks by that peak.
                    userConnection.connections = Math.max(userConnection.connections, value.doubleValue());
                }
                // Because connections starts at 0, users with an empty series or an all-zero
                // series are dropped.
                if (userConnection.connections > 0) {
                    list.add(userConnection);
                }
            }
            // UserConnection.compareTo orders by descending connections, so the busiest user comes
            // first.
            Collections.sort(list);
            return list;
        });
    }

    @Override
    public final String getKey() {
        return label;
    }
}
