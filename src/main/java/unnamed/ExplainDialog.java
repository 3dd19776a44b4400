/*
 * A singleton dialog that runs MySQL-style EXPLAIN on a statement and shows the plan three ways:
 * as a rating, as a graphical summary with one panel per step, and as a flat table. showFor stores
 * the query, prepareQuery rewrites it if needed, and updateView copies it into the editable text
 * area. runExplain then reads the text back, runs EXPLAIN through ExplainTask on a worker, and
 * feeds the ExplainPlan to buildResult, showResult and the table model. The two split divider
 * positions are restored from settings in setVisible and saved by ExplainWindowListener on close.
 */
package unnamed;

import org.bushe.swing.event.annotation.EventSubscriber;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.math.BigInteger;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

/**
 * EXPLAIN SELECT dialog.
 */
public final class ExplainDialog extends PersistentDialog
{
  private final Logger log = Logger.getLogger(getClass());

  /**
   * Set by showFor and read by ExplainTask to resolve which connection runs the EXPLAIN.
   */
  String database;

  /** Query to explain. */
  private String sql;

  private CopyPasteTextArea queryArea;
  private ResultTable resultTable;
  private JPanel resultPanel;
  private JScrollPane resultScroll;
  /**
   * False after prepareQuery replaced a statement containing '?', which makes updateView show the
   * notauthentic label text.
   */
  private boolean authentic = true;
  /**
   * True only when prepareQuery rewrote a non-SELECT into a SELECT; updateView then prefixes the
   * converted label text.
   */
  private boolean converted = false;
  /**
   * Snapshot of currentResult taken by showFor right after its first run, before the user can
   * rerun from the button.
   */
  public QueryRating lastResult = null;
  /**
   * Rating of the most recent runExplain: null before any run or when the subquery prompt is
   * cancelled, and the unavailable rating when the run fails or the text is not a SELECT.
   */
  private QueryRating currentResult = null;
  private JLabel queryLabel;
  private JPanel ratingPanel;
  /**
   * Both splits are package-visible because ExplainWindowListener reads their divider locations
   * when the window closes.
   */
  JSplitPane querySplit;
  JSplitPane mainSplit;

  private ExplainTableModel tableModel;

  /**
   * Setting keys holding divider pixel positions as strings; setVisible falls back to 85 for the
   * query split and 320 for the main split.
   */
  static final String SPLIT1_KEY = "split1";
  static final String SPLIT2_KEY = "split2";

  private static ExplainDialog instance = null;

  /**
   * Constructor.
   */
  public ExplainDialog()
  {
    super(Messages.getString("dlg.ExplainDialog.title"));
    restorePosition = true;
  }
    
  /**
   * Singleton access method.
   *
   * @return  Instance.
   */
  public static ExplainDialog getInstance() {
    // The whole UI is assembled only on the first call; every later call returns the same dialog,
    // even after the close button has disposed it.
    if( instance==null ) {
        ExplainDialog dialog = new ExplainDialog();
        instance = dialog;
        // One column with a minimum of 400 and a preferred width of 800 that grows, and four rows:
        // header, rating line, the splits (the only growing row) and the buttons.
        dialog.setLayout(new MigLayout("", "[400:800:, grow]", "[][][grow][]"));
        dialog.add(new HeaderTextArea(Messages.getString("dlg.ExplainDialog.info")), "align left, grow, wrap");
        
        dialog.ratingPanel = new JPanel();
        dialog.ratingPanel.setLayout(new BoxLayout(dialog.ratingPanel, BoxLayout.X_AXIS));
        
        JPanel ratingLabelPanel = new JPanel();        
        ratingLabelPanel.add(new JLabel(Messages.getString("dlg.ExplainDialog.rating")), BorderLayout.WEST);
        ratingLabelPanel.add(dialog.ratingPanel, BorderLayout.CENTER);
        dialog.add(ratingLabelPanel, "align left, wrap, gaptop 5");
                
        // Result panel (icons/scores)
        dialog.resultPanel = new JPanel(new MigLayout("insets 5"));
        dialog.resultPanel.setBackground(Theme.getWhiteColor());
        dialog.resultPanel.setOpaque(true);
        // The summary panel filled by showResult sits in this scroll pane, which becomes the top
        // half of mainSplit.
        dialog.resultScroll = new JScrollPane(dialog.resultPanel);
        dialog.resultScroll.setMinimumSize(new Dimension(400, 100));
        
        dialog.tableModel = new ExplainTableModel();
        dialog.resultTable = new ResultTable(dialog.tableModel);
        JScrollPane resultTableScroller = new JScrollPane(dialog.resultTable);
        resultTableScroller.setVerticalScrollBarPolicy(
            JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        resultTableScroller.setMinimumSize(new Dimension(400, 60));
            
        JPanel queryPanel = new JPanel(new MigLayout("insets 0, height 120::",
            "[400::, grow]", 
            "5[][grow]"));
        dialog.queryLabel = new JLabel(Messages.getString("field.query"));
        queryPanel.add(dialog.queryLabel, "gaptop 5, wrap");
            
        // SQL panel
        dialog.queryArea = new CopyPasteTextArea();
        dialog.queryArea.setText("");
        dialog.queryArea.setEditable(true);
        dialog.queryArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
        dialog.queryArea.setLineWrap(true);
        dialog.queryArea.setWrapStyleWord(true);
        JScrollPane queryScroller = new JScrollPane(dialog.queryArea);
        queryScroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        queryPanel.add(queryScroller, "grow, height 100, gaptop 0, wrap");

        // The EXPLAIN table goes above the query editor, and this pair in turn forms the bottom
        // half of mainSplit.
        dialog.querySplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, resultTableScroller, queryPanel);
        dialog.querySplit.setOneTouchExpandable(true);
        dialog.querySplit.setResizeWeight(.5);
        dialog.mainSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, dialog.resultScroll, dialog.querySplit);
        dialog.mainSplit.setOneTouchExpandable(true);
        dialog.mainSplit.setResizeWeight(.5);
        dialog.add(dialog.mainSplit, "grow, width 400::, height 525, wrap");            

        JButton explainButton = new JButton(Messages.getString("general.explain"));
        // Passing true makes a manual run warn about non-SELECT text, whereas the automatic run in
        // showFor stays silent.
        explainButton.addActionListener(event -> dialog.runExplain(true));
        JButton closeButton = new JButton(Messages.getString("general.close"));
        // Hiding and disposing leaves the static instance in place, so getInstance hands back this
        // same dialog when it is reopened.
        closeButton.addActionListener(event -> {
            dialog.setVisible(false);
            dialog.dispose();
        });
        JPanel buttonPanel = new JPanel(new MigLayout("insets 0", "[]push[]"));
        buttonPanel.add(explainButton, "sg a, width 100::");
        buttonPanel.add(closeButton, "sg a");
        dialog.add(buttonPanel, "grow, wrap");
        
        dialog.pack();
        dialog.pack();
    
        dialog.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        dialog.setMinimumSize(new Dimension(600, 500));

        // Saves the divider positions on windowClosed so that setVisible can restore them.
        dialog.addWindowListener(new ExplainWindowListener(dialog));
        
        // Passes the dialog to SubscriberRegistrar, which is what lets the annotated onUpdate
        // handler receive ExplainAction events.
        SubscriberRegistrar.register(dialog);
    } // <- end if
    return instance;
  }
    
  @Override
  public final void setVisible(boolean value)
  {
    // Dividers are positioned only when showing, before the superclass makes the window visible; a
    // stored value that is not an integer makes parseInt throw.
    if (value)
    {
      querySplit.setDividerLocation(Integer.parseInt(
          getSetting(SPLIT1_KEY, "85")));
      mainSplit.setDividerLocation(Integer.parseInt(
          getSetting(SPLIT2_KEY, "320")));
    }
    super.setVisible(value);
  }

  @Override
  public final String getSettingsPrefix()
  {
    // Prefix passed to PersistentDialog for this dialog's settings, including the two split keys.
    return "ui.ExplainDialog";
  }

  /**
   * Cleans up the query so that it can be explained.
   */
  private void prepareQuery()
  {
    // Try to clean up the SQL.
    authentic = true;
    // Any '?', even one inside a quoted literal, sends the text through fingerprintLimit and marks
    // it as not authentic.
    if( sql.indexOf('?')>=0 ) {
      sql = SqlSimplifier.fingerprintLimit(sql);
      authentic = false;
    }

    // Convert a non-SELECT statement to a SELECT where possible
    converted = false;
    if( !SqlSimplifier.isSelect(sql) )
    {            
      // A null result means no SELECT form was produced; sql then stays as it was and converted
      // stays false.
      String simplified = SqlSimplifier.toSelect(sql);
      if( simplified!=null )
      {
        sql = simplified;                    
        converted = true;
      }            
    }          
  }

  /**
   * Must run after prepareQuery, since it reads authentic, converted and sql. The converted text
   * is prefixed to the example or notauthentic text.
   */
  private void updateView()
  {
    // Example: a statement with '?' that was also converted from an UPDATE gets the converted text
    // followed by the notauthentic text.
    String query = Messages.getString("dlg.ExplainDialog.example");
    if( !authentic )
      query = Messages.getString("dlg.ExplainDialog.notauthentic");
    if( converted )
      query = Messages.getString("dlg.ExplainDialog.converted") + query;

    queryLabel.setText(Messages.format("dlg.ExplainDialog.queryinfo", query));
    queryArea.setText(sql);
    // Clears the previous rating icons; runExplain adds new ones only when the EXPLAIN succeeds.
    ratingPanel.removeAll();
  }

  /**
   * Execute the explain.
   * @param  warnIfNotSelect  True to show an error message if the query is not a SELECT.
   * @return True if succeeded, false otherwise.
   */
  private boolean runExplain(boolean warnIfNotSelect)
  {
    // Don't grow table unnecessarily
    tableModel.rows.clear();
    tableModel.fireTableDataChanged();
    
    resultPanel.removeAll();
    // Reads the text area, not sql, so edits the user makes are what gets explained; a leading
    // "EXPLAIN " (any case, one space) is removed so the prefix added below is not doubled.
    String query = SqlSimplifier.stripComments(queryArea.getText());
    if( query.toUpperCase().startsWith("EXPLAIN ") )
      query = query.substring("EXPLAIN ".length());
    // A non-SELECT sets the unavailable rating and returns false; the warning dialog appears only
    // when the call came from the button.
    if( !SqlSimplifier.isSelect(query)) {
        if( warnIfNotSelect )
            JOptionPane.showMessageDialog(
                this, 
                Messages.getString("dlg.ExplainDialog.notselecterror.text"), 
                Messages.getString("dlg.ExplainDialog.notselecterror.title"), 
                JOptionPane.WARNING_MESSAGE);
        currentResult = QueryRating.createUnavailable();
        return false;
    }
        
    String explainQuery = "EXPLAIN " + query;
    // Check for subselects
    if( explainQuery.matches("(?is).*\\(\\s*SELECT.*") ) {
        // Ask whether to go on with subqueries
        int result = JOptionPane.showConfirmDialog(this, 
            CommandId.wrapWords(
                Messages.getString("dlg.subqueries.text"), 100), 
                    Messages.getString("dlg.subqueries.title"), 
                    JOptionPane.OK_CANCEL_OPTION, 
                    JOptionPane.WARNING_MESSAGE);
        if( result!=JOptionPane.OK_OPTION )
            return false;
    }
    try 
    {
        ExplainPlan result = null;
        // The busy indicator is attached to this dialog when it is showing; during showFor's first
        // run the dialog is still hidden, so ThreadTimeline.frame is used.
        if( isVisible() ) 
            result = (ExplainPlan)SwingTasks.runInWorkerWithBusy(this, new ExplainTask(this, explainQuery));
        else 
            result = (ExplainPlan)SwingTasks.runInWorkerWithBusy(ThreadTimeline.frame, new ExplainTask(this, explainQuery));

        // explainQuery still carries the EXPLAIN prefix, and buildResult only uses it to look for
        // a LIMIT clause.
        currentResult = buildResult(result, explainQuery);
        List<ExplainRow> flatRows = new ArrayList<>();
        // Every step's rows go into one list for the table; the step id and select type remain
        // reachable through each row's step reference.
        for( QueryPlanNode section: result.steps )
        {
          flatRows.addAll(Collections.unmodifiableList(section.children));
        }
        tableModel.setRows(flatRows);
        showResult(result, currentResult);
        ratingPanel.removeAll();
        RatingRenderer.addRatingDetails(ratingPanel, currentResult);
    } catch( DatabaseException e ) {
        currentResult = QueryRating.createUnavailable();
        String msg = Messages.getString("err.explainfailed.text") + "\n\n";
        msg = CommandId.wrapWords(msg + e.getMessage(), 100);
        log.debug("Failed to run explain - " + e.getMessage(), e);
        JScrollPane scroll = SwingTasks.createReadOnlyScroll(msg);
        JOptionPane.showMessageDialog(this, scroll, Messages.getString("err.explainfailed.title"), JOptionPane.WARNING_MESSAGE);
        return false;
    } catch( RuntimeException e ) {
        throw e;
    } catch( Exception e ) {
        throw new RuntimeException("Failed to run explain " + e.getMessage(), e);
    }
    return true;
  }


  /**
   * Returns null for a null plan; otherwise it combines the plan's flags and estimated row count
   * with whether the query text contains a limit.
   */
  private static QueryRating buildResult(ExplainPlan executionPlan, String query)
  {
    if( executionPlan==null ) return null;
    
    // Determine whether full table scan was performed. If so, criteria not met
    boolean fullScan = executionPlan.hasFullScan();
    // Uses temp?
    boolean usesTemp = executionPlan.usesTemporary();
    // Uses filesort?
    boolean usesFilesort = executionPlan.usesFilesort();
    
    // See if index access plan was used
    boolean accessPlanUsed = executionPlan.hasIndexAccess();

    // Look for limits
    boolean limitPresent = SqlSimplifier.hasLimit(query);
    
    // Estimated number of rows
    QueryRating result = new QueryRating(
        fullScan,
        accessPlanUsed,
        usesTemp, 
        usesFilesort, 
        limitPresent, 
        executionPlan.estimatedRows());
    return result;
  }

  /**
   * Redraws the summary from scratch: a join-size heading with rating icons, one warning row for
   * each flag the plan sets, then one panel per step with a box for each table.
   */
  private void showResult(ExplainPlan executionPlan, QueryRating rating)
  {
    resultPanel.removeAll();
    resultScroll.repaint();
    BigInteger joinSize = rating.joinSize;
    JPanel row = createRowPanel();
    // Thresholds: at most 1 is verygood, below 10 good, below 1000 fair, below 10000 bad, and
    // anything else verybad. For example, 500 reads as fair and 10000 as verybad.
    row.add(createHeadingLabel("JOIN SIZE: " + NumberFormat.getIntegerInstance(Messages.getLocale()).format(joinSize) + " (" + (
                (joinSize.compareTo(BigInteger.valueOf(1))<=0)?Messages.getString("dlg.ExplainDialog.rat.verygood"):
                    (joinSize.compareTo(BigInteger.valueOf(10))<0)?Messages.getString("dlg.ExplainDialog.rat.good"):
                    (joinSize.compareTo(BigInteger.valueOf(1000))<0)?Messages.getString("dlg.ExplainDialog.rat.fair"):
                        (joinSize.compareTo(BigInteger.valueOf(10000))<0)?Messages.getString("dlg.ExplainDialog.rat.bad"):Messages.getString("dlg.ExplainDialog.rat.verybad"))
                        + ") "));
    RatingRenderer.addRatingIcons(row, rating);
    resultPanel.add(row, "grow, wrap");

    // The same suffix follows every warning heading below; each flag adds its own row with the
    // matching RatingRenderer warning.
    String bad = " (" + Messages.getString("dlg.ExplainDialog.bad") + ") ";
    
    if( executionPlan.hasFullScan() )
    {
      row = createRowPanel();
      row.add(createHeadingLabel("FULL TABLE SCANS" + bad));
      RatingRenderer.addFullScanWarning(row);
      resultPanel.add(row, "grow, wrap");
    }
    
    if( executionPlan.usesTemporary() )
    {
      row = createRowPanel();
      row.add(createHeadingLabel("USING TEMPORARY" + bad));
      RatingRenderer.addTemporaryWarning(row);
      resultPanel.add(row, "grow, wrap");
    }    

    if( executionPlan.usesFilesort() )
    {
      row = createRowPanel();
      row.add(createHeadingLabel("USING FILESORT" + bad));
      RatingRenderer.addFilesortWarning(row);
      resultPanel.add(row, "grow, wrap");
    }    
    
    if( executionPlan.hasIndexAccess() )
    {
      row = createRowPanel();
      row.add(createHeadingLabel("FULL INDEX SCANS" + bad));
      RatingRenderer.addFullIndexScanWarning(row);
      resultPanel.add(row, "grow, wrap");
    }
    
    // All row bars share this single maximum, so the bars stay comparable across steps; it is 0
    // when the plan has no rows.
    long maxRowCount = maxRowCount(executionPlan);
    
    // A step count and titled borders appear only when the plan has more than one step.
    if( executionPlan.stepCount()>1 )
    {
      JLabel numSelects = new JLabel(Messages.format("dlg.ExplainDialog.numselects", executionPlan.stepCount()));
      resultPanel.add(numSelects, "grow, wrap, gapbottom 10");
    }    
    
    for( QueryPlanNode section: executionPlan.steps )
    {
      JPanel sectionPanel = new JPanel(new MigLayout("insets 3"));
      sectionPanel.setBackground(Theme.getWhiteColor());
      // Titled border for SELECT
      if( executionPlan.stepCount()>1 )
        sectionPanel.setBorder(BorderFactory.createTitledBorder("SELECT #" + section.id + ": " + section.selectType));
      
      boolean firstRow = true;
      for( ExplainRow explainRow: section.children )
      {        
        // Add connecting X between nodes
        if( !firstRow || explainRow.accessType!=null )
        {
          JPanel selPanel = new JPanel(new MigLayout("insets 3", "", "[]0[]"));
          selPanel.setBackground(Theme.getWhiteColor());
          selPanel.add(createHeadingLabel("X"), "align center, wrap");
          if( explainRow.accessType!=null )
            selPanel.add(new JLabel(CommandId.formatLabel(explainRow.accessType)), "aligny top, wrap");          
          sectionPanel.add(selPanel);
        }
        firstRow = false;
        JPanel selectPanel = new JPanel(new MigLayout("insets 3"));
        selectPanel.setBorder(BorderFactory.createLineBorder(Theme.getBorderColor()));
        JLabel tableLabel = new JLabel(explainRow.table);
        tableLabel.setFont(new Font("SansSerif", Font.BOLD, 12));
        selectPanel.add(tableLabel, "span 2, grow, wrap");
        selectPanel.add(new JSeparator(), "span 2, grow, wrap");
        RatioBar ratioBar = new RatioBar();
        ratioBar.setMax(maxRowCount);
        ratioBar.setValue(explainRow.rows);
        ratioBar.setBarColor(Theme.getBorderColor());
        ratioBar.setForeground(Theme.getBorderColor());
        JLabel rowLabel = new JLabel(NumberFormat.getIntegerInstance(Messages.getLocale()).format(explainRow.rows));
        rowLabel.setFont(new Font("SansSerif", Font.BOLD, 26));        
        selectPanel.add(rowLabel, "");
        selectPanel.add(new JLabel(" " + Messages.getString("dlg.ExplainDialog.rows")), "gapleft 0, wrap");
        selectPanel.add(ratioBar, "span 2, width 160, height 12, wrap");
        // Lines are built with \n and turned into <br/> at the end, since a JLabel renders only
        // HTML line breaks.
        String label = "<html>";
        if( explainRow.ref!=null )
          label += "REF: " + explainRow.ref + "\n";
        label += "TYPE: " + explainRow.accessType;
        // ALL and index get fixed wording; any other type looks up a message key made from the
        // lowercased type (eq_ref becomes dlg.ExplainDialog.type.eq_ref) and appends the text only
        // when one is found.
        if( "ALL".equals(explainRow.accessType) )
          label += " - <b>FULL TABLE SCAN!</b>";
        else if( "index".equals(explainRow.accessType) )
          label += " - Full index scan";
        else 
        {
            String tkey;
            if( explainRow.accessType!=null && (tkey = Messages.getString("dlg.ExplainDialog.type." + explainRow.accessType.toLowerCase()))!=null ) {
                  label += " " + CommandId.escapeHtml(CommandId.wrapWords("(" + tkey + ")", 30));
            }
        }
        label += "\n";
        if( explainRow.key!=null ) label += "KEY: " + explainRow.table + "." + explainRow.key + " (" + explainRow.keyLength + ")\n";
        if( explainRow.extra!=null ) 
        {
          // Splits Extra on semicolons, e.g. "Using where; Using filesort" becomes two lines, of
          // which only "Using where" is kept.
          String[] extras = explainRow.extra.replaceAll(";\\s*", "\n").trim().split("\n");
          for( String extra: extras ) 
          {
            extra = extra.trim();
            // Skip filesort and temporary since these are already stated
            // at the top of the window
            if( extra.isEmpty() || 
                "Using filesort".equals(extra) || 
                "Using temporary".equals(extra) )
              continue;
            label += extra + "\n";
          }
        }
        label = label.replaceAll("\n", "<br/>");
        selectPanel.add(new JLabel(label), "grow, wrap, span 2");
        sectionPanel.add(selectPanel, "aligny top");
      }
      resultPanel.add(sectionPanel, "wrap, gapbottom 10");
    }
  }
  


  /**
   * White horizontal strip used for each summary heading row.
   */
  private static JPanel createRowPanel()
  {
    JPanel row = new JPanel();
    row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
    row.setBackground(Theme.getWhiteColor());
    return row;
  }

  private static JLabel createHeadingLabel(String text)
  {
    JLabel label = new JLabel(text);
    label.setFont(new Font("SansSerif", Font.BOLD, 16));
    label.setForeground(Theme.getShadowColor());
    return label;
  }

  /**
   * Largest row estimate over every row of every step; this is the shared maximum for the
   * RatioBars.
   */
  private static long maxRowCount(ExplainPlan executionPlan)
  {
    long maxRowCount = 0;
    for( QueryPlanNode section: executionPlan.steps )
    {
      for( ExplainRow row: section.children )
      {
        maxRowCount = Math.max(maxRowCount, row.rows);
      }
    }
    return maxRowCount;
  }

  /**
   * Uses the same join-size thresholds as the heading that showResult builds.
   */
  private static String ratingText(BigInteger joinSize)
  {
    return 
        (joinSize.compareTo(BigInteger.valueOf(1))<=0)?
            Messages.getString("dlg.ExplainDialog.rat.verygood"):
            (joinSize.compareTo(BigInteger.valueOf(10))<0)?
                Messages.getString("dlg.ExplainDialog.rat.good"):
                    (joinSize.compareTo(BigInteger.valueOf(1000))<0)?
                        Messages.getString("dlg.ExplainDialog.rat.fair"):
                            (joinSize.compareTo(BigInteger.valueOf(10000))<0)?
                                Messages.getString("dlg.ExplainDialog.rat.bad"):
                                    Messages.getString("dlg.ExplainDialog.rat.verybad");                      
  }

  /** PUBLIC API FOLLOWS. **/

  @EventSubscriber
  public final void onUpdate(ExplainAction event) {
    // An event arriving while the dialog is showing is ignored; otherwise the dialog opens with an
    // empty database and query.
    if( isVisible() ) return;
    showFor("", "");
  }

  /**
   * Order matters. prepareQuery rewrites sql, updateView puts it in the text area, and runExplain
   * reads it back from there. lastResult is captured before showing.
   */
  public final void showFor(final String database, final String query) {
    // currentResult is reset so that a run cancelled at the subquery prompt leaves lastResult null
    // instead of holding an older rating.
    this.database = database;
    this.sql = query;
    currentResult = null;
    prepareQuery();
    updateView();
    runExplain(false);
    lastResult = currentResult;
    setVisible(true);
  }

}
