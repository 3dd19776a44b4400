package unnamed;

import static org.junit.Assert.*;

import java.util.Date;

import org.junit.Test;

/** How the window follows a changing data range. */
public class ChartsRangeRulesTest extends ChartsTestBase {

    private static DateRange r(long from, long to) {
        return new DateRange(new Date(from * 1000), new Date(to * 1000));
    }

    @Test
    public void zoomedWindowFollowsTheEndAndStaysInsideTheData() throws Exception {
        onEdt(() -> {
            RangeModel m = RangeModel.INSTANCE;
            m.setDataRange(r(1000, 1100));
            m.setWindowRange(r(1080, 1100));
            // At the end: keeps its length and moves with new data.
            m.setDataRange(r(1000, 1130));
            assertEquals(r(1110, 1130), m.getWindowRange());
            // Not at the end: stays where it is.
            m.setWindowRange(r(1010, 1020));
            m.setDataRange(r(1000, 1140));
            assertEquals(r(1010, 1020), m.getWindowRange());
            // Purged away: an empty window at the data start, not outside the data.
            m.setDataRange(r(1050, 1140));
            assertEquals(r(1050, 1050), m.getWindowRange());
            assertTrue(m.getDataRange().contains(m.getWindowRange()));
            ChartController.showAll();
            assertEquals(r(1050, 1140), m.getWindowRange());
        });
    }
}
