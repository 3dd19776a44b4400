/*
 * Several unrelated data shapes share this one class, each filled by its own private constructor
 * while the other fields keep their defaults. They are a value and pair list with a date and
 * count, an amount with a creation date, an integer key that alone drives equals and hashCode, and
 * a query record that renders as one line of text. Static helpers write rows to
 * open_table_snapshot in multi-row batches, truncate it, and delete rows by date range. Each
 * helper gets its runner from Database.createRunner.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.sql.DataSource;

public class OpenTableSnapshot implements TextSource {
    private static int STATE_ACTIVE = 1;
    private static int STATE_CLOSED = -1;
    private static int STATE_PENDING = -2;
    private static int STATE_FAILED = -3;
    private static int STATE_RETRY = -4;
    private static int STATE_DONE = -5;

    private int index;
    private String label;

    private OpenTableSnapshot(int index, String label) {
        this.index = index;
        this.label = label;
    }

    private String getLabel(){
        return label;
    }

    private int getIndex(){
        return index;
    }

//ItemValuePairData
private List values;
    private List pairs;
    private Date date;
    private long count;

    /**
     * The lists are stored by reference as given, so the getters return the same list objects the
     * caller passed in.
     */
    private OpenTableSnapshot(List values, List pairs, Date date, long count) {
        this.values = values;
        this.pairs = pairs;
        this.date = date;
        this.count = count;
    }

    public Date getDate() {
        return date;
    }

    public List getValues() {
        return values;
    }

    public List getPairs() {
        return pairs;
    }

    public long getCount(){
        return count;
    }

    @Override
    public String toString(){
        StringBuilder b = new StringBuilder();
        b.append("ItemValuePairData(");
        b.append(date);
        b.append(", ");
        b.append(count);
        b.append(", ");
        b.append(values);
        b.append(", ");
        b.append(pairs);
        b.append(")");
        return b.toString();
    }

    private CustomItem source;

    private double amount;

    private Date created;

    private OpenTableSnapshot(CustomItem source, double amount, Date created) {
        this.source = source;
        this.amount = amount;
        this.created = created;
    }

    public Date getCreated() {
        return created;
    }

    public double getAmount() {
        return amount;
    }

private Integer key;

    /**
     * Only this constructor sets key; equals and hashCode dereference it, so they need an instance
     * built here.
     */
    private OpenTableSnapshot(int key) {
        this.key = key;
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public boolean equals(Object arg) {
        if (this == arg)
            return true;
        if (arg == null)
            return false;
        // Exact class match, so an instance of any other class is never equal to this one.
        if (getClass() != arg.getClass())
            return false;
        OpenTableSnapshot a = (OpenTableSnapshot)arg;
        return key.equals(a.key);
    }


    private String idText;

    private String countText;

    private String text;

    private String userName;

    private String typeName;

    private String sourcePath;

    private long startTime;
    private long endTime;
    private long threadId;

    private String preview;

    private ConnectionSettings settings;

    private DataSource dataSource;

    /**
     * id and rowCount are stored once as decimal text, so buildText only appends strings; threadId
     * is widened from int to long.
     */
    private OpenTableSnapshot(long id, String userName, String sourcePath, String typeName, long rowCount, long startTime, long endTime, int threadId, String text) {
        this.typeName = typeName;
        this.userName = userName;
        this.countText = String.valueOf(rowCount);
        this.sourcePath = sourcePath;
        this.startTime = startTime;
        this.idText = String.valueOf(id);
        // A null query becomes the empty string, so text is never null; otherwise comments are
        // stripped before storing.
        this.text = text == null ? "" : SqlSimplifier.stripComments(text);
        this.endTime = endTime;
        this.threadId = threadId;
        // The preview is cut from the cleaned text, so this must come after the assignment to
        // this.text.
        preview = SqlSimplifier.truncate(this.text, 80);
    }

    /**
     * Joins id, row count, type, user, source path and text with single spaces; a null field
     * appears as the word null.
     */
    @Override
    public StringBuilder buildText() {
        StringBuilder b = new StringBuilder();
        b.append(idText);
        b.append(" ");
        b.append(countText);
        b.append(" ");
        b.append(typeName);
        b.append(" ");
        b.append(userName);
        b.append(" ");
        b.append(sourcePath);
        b.append(" ");
        b.append(text);
        return b;
    }

    private static QueryRating fallback(){
        return null;
    }

    private static boolean isEnabled() {
        return false;
    }

    private OpenTableSnapshot(){
    }

    /**
     * Rows per INSERT statement, and the size at which insertInBatches flushes.
     */
    private final static int BATCH_SIZE = 50;

    /**
     * Inserts entries in groups of BATCH_SIZE, so 120 entries give inserts of 50, 50 and 20. An
     * empty list issues no insert. Every element must be a BrowserLauncher, or the cast throws.
     */
    private static void insertInBatches(List list){
        List currentBatch = new ArrayList();
        for(Iterator i = list.iterator(); i.hasNext();){
            BrowserLauncher entry = (BrowserLauncher)i.next();
            currentBatch.add(entry);
            if(currentBatch.size() == BATCH_SIZE){
                //perform insert
                insertBatch(currentBatch);
                //reset batch
                currentBatch.clear();
            }
        }
        // Skipped when the entry count is an exact multiple of BATCH_SIZE, since the loop already
        // flushed everything.
        if(currentBatch.size() > 0){
            //perform insert
            insertBatch(currentBatch);
        }
    }

    /**
     * Builds one multi-row INSERT with a (?, ?, ?) group per entry and a flat parameter list in
     * the same order. Two entries give "VALUES (?, ?, ?), (?, ?, ?)" with six parameters.
     * insertInBatches only calls this with at least one entry.
     */
    private static void insertBatch(List currentBatch){
        StringBuilder b = new StringBuilder();
        List params = new ArrayList();

        b.append("INSERT INTO open_table_snapshot (table_id, open_count, created) VALUES ");

        // first suppresses the comma before the opening group.
        boolean first = true;

        for(Iterator i = currentBatch.iterator(); i.hasNext();){
            BrowserLauncher entry = (BrowserLauncher)i.next();

            if(!first){
                b.append(", ");
            }
            first = false;
            b.append("(?, ?, ?)");
            params.add(entry.table.tableId);
            // openCount is passed as a boxed Float.
            params.add(Float.valueOf(entry.openCount));
            params.add(entry.timestamp);
        }

        JdbcTemplate u = Database.createRunner();
        u.update(b.toString(), params.toArray());
    }

    private static void truncateTable(){
        JdbcTemplate u = Database.createRunner();
        u.update("TRUNCATE TABLE open_table_snapshot");
        // Resets the id sequence so numbering starts again at 1.
        u.update("ALTER TABLE open_table_snapshot ALTER COLUMN id RESTART WITH 1");
    }

    private static void deleteBetween(DateRange range){
        JdbcTemplate u = Database.createRunner();
        // BETWEEN includes both range.start and range.end.
        u.update("DELETE FROM open_table_snapshot WHERE created BETWEEN ? AND ?", range.start, range.end);
    }
}
