/*
 * Mutable per-user peak connection count. Its natural order is descending by connections, so
 * sorting puts the busiest user first, for example 7.0 before 3.0.
 */
package unnamed;

final class UserConnection
        implements Comparable {
    String userName;
    double connections = 0;

    private int compareByConnections(UserConnection other) {
        return -Double.compare(this.connections, other.connections);
    }

    @Override
    public final int compareTo(Object other) {
        UserConnection otherUserCon = (UserConnection) other;
        return -Double.compare(this.connections, otherUserCon.connections);
    }
}
