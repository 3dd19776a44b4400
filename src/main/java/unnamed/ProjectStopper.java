package unnamed;

public final class ProjectStopper {

    /**
     * ApplicationExiter publishes StopAction before it closes the database.
     */
    public final void stopProject(StopAction event) {
        Monitor.INSTANCE.stop();
    }
}
