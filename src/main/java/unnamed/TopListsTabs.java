/*
 * Builds the tabbed panel of top lists and decides for each tab, from the edition flags on
 * ContextHolder.context, whether the real panel is shown. addTab adds the given component when its
 * flag is true. Otherwise it adds either a free-plus panel, whose code prompt can enable free-plus
 * through AppSettings, or a greyed, disabled placeholder tab with its title in parentheses. The
 * three private helpers at the end build the same panels and prompt on their own.
 */
package unnamed;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import net.miginfocom.swing.MigLayout;

public final class TopListsTabs extends JPanel {

    /**
     * professional picks the real tab, and freePlus matters only when professional is false. The
     * caller creates the component in every case, but it is added only in the first branch.
     */
    private void addTab(JTabbedPane tabs, String title, Component component, boolean professional, boolean freePlus) {
        if (professional) {
            tabs.add(title, component);
        } else {
            if (freePlus) {
                JPanel freePlusPanel = new JPanel();
                // MigLayout cells with 20 pixel gaps, where the last column and last row grow.
                // info spans two columns and wraps, so both buttons share the next row.
                freePlusPanel.setLayout(new MigLayout("fill, insets 20", "[]20[][grow]", "[]20[][grow]"));
                JLabel info = new JLabel(Messages.getString("dlg.freeplus.feature"));
                info.setForeground(Theme.getMutedColor());
                JButton visitButton = new JButton(Messages.getString("dlg.freeplus.visit"));
                visitButton.addActionListener(l -> {
                    BrowserLauncher.openUrl(AppConfig.getFacebookUrl());
                });
                freePlusPanel.add(info, "span 2, wrap");
                freePlusPanel.add(visitButton, "");
                JButton enterCodeButton = new JButton(Messages.getString("dlg.freeplus.enter"));
                enterCodeButton.addActionListener(l -> {
                    // Cancelling the dialog returns null and does nothing. Any other entry is
                    // compared with a fixed code ignoring case, so a lower or mixed case entry
                    // also matches.
                    String s = JOptionPane.showInputDialog(ThreadTimeline.frame, Messages.getString("dlg.freeplus.entercode"), Messages.getString("dlg.freeplus.enter"), JOptionPane.PLAIN_MESSAGE);
                    if (s != null) {
                        if (s.equalsIgnoreCase("LIKE")) {
                            AppSettings.setFreePlus();
                            JOptionPane.showMessageDialog(ThreadTimeline.frame, Messages.getString("dlg.freeplus.codeok"));
                        } else {
                            JOptionPane.showMessageDialog(ThreadTimeline.frame, Messages.getString("dlg.freeplus.codeinvalid"));
                        }
                    }
                });
                freePlusPanel.add(enterCodeButton, "");
                tabs.addTab(title, freePlusPanel);
            } else {
                JPanel freePanel = new JPanel();
                // Centres the label both ways in the tab.
                freePanel.setLayout(new MigLayout("fill, insets 0", "align 50%", "align 50%"));
                JLabel proLabel = new JLabel(Messages.getString("general.professionalfeature"));
                proLabel.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 14));
                proLabel.setForeground(Theme.getMutedColor());
                freePanel.add(proLabel, "wrap");
                freePanel.setEnabled(false);
                // The tab added just above is the last one, so getTabCount() - 1 is its index;
                // disabling it stops the user from selecting it.
                tabs.addTab("(" + title + ")", freePanel);
                tabs.setEnabledAt(tabs.getTabCount() - 1, false);
            }
        }
    }

    public TopListsTabs() {
        // Top queries and top schemas are always real tabs. Top tables falls back to the free-plus
        // panel when the context is not usable. Most other tabs need the paid edition, and live
        // transactions depends on isTimeLimited.
        JTabbedPane tabs = new JTabbedPane();
        tabs.add(Messages.getString("dlg.TopListsPanel.topqueries"), new TopQueriesPanel());
        addTab(tabs, Messages.getString("dlg.TopListsPanel.toptables"), new TopTablesPanel(), ContextHolder.context.isUsable(), true);
        tabs.add(Messages.getString("dlg.TopListsPanel.topschemas"), new TopSchemasPanel());
        addTab(tabs, Messages.getString("dlg.TopListsPanel.topusers"), new TopUsersPanel(), ContextHolder.context.isPaidEdition(), false);
        addTab(tabs, Messages.getString("dlg.TopListsPanel.topips"), new TopIpsPanel(), ContextHolder.context.isPaidEdition(), false);
        addTab(tabs, Messages.getString("dlg.TopListsPanel.topstates"), new TopStatesPanel(), ContextHolder.context.isPaidEdition(), false);
        addTab(tabs, Messages.getString("dlg.TopListsPanel.slowqueries"), new SlowQueriesPanel(), ContextHolder.context.isPaidEdition(), false);
        addTab(tabs, Messages.getString("dlg.TopListsPanel.lockedqueries"), new TopLockedQueriesPanel(), ContextHolder.context.isPaidEdition(), false);
        addTab(tabs, Messages.getString("dlg.TopListsPanel.largesttables"), new LargestTablesPanel(), ContextHolder.context.isPaidEdition(), false);
        addTab(tabs, Messages.getString("dlg.TopListsPanel.livethreads"), new LiveThreadsPanel(), ContextHolder.context.isPaidEdition(), false);
        addTab(tabs, Messages.getString("dlg.TopListsPanel.livetransactions"), new LiveTransactionsPanel(), ContextHolder.context.isTimeLimited(), false);

        // A single growing cell makes the tab pane fill the whole panel.
        setLayout(new MigLayout("fill, insets 0", "[grow]", "[grow]"));
        setBackground(Theme.getWhiteColor());
        setOpaque(true);
        add(tabs, "grow");
    }

    /**
     * Builds the same free-plus panel as the second branch of addTab and returns it without adding
     * a tab.
     */
    private JPanel createFreePlusPanel() {
        JPanel freePlusPanel = new JPanel();
        freePlusPanel.setLayout(new MigLayout("fill, insets 20", "[]20[][grow]", "[]20[][grow]"));
        JLabel info = new JLabel(Messages.getString("dlg.freeplus.feature"));
        info.setForeground(Theme.getMutedColor());
        JButton visitButton = new JButton(Messages.getString("dlg.freeplus.visit"));
        visitButton.addActionListener(l -> {
            BrowserLauncher.openUrl(AppConfig.getFacebookUrl());
        });
        freePlusPanel.add(info, "span 2, wrap");
        freePlusPanel.add(visitButton, "");
        JButton enterCodeButton = new JButton(Messages.getString("dlg.freeplus.enter"));
        enterCodeButton.addActionListener(l -> {
            String enteredCode = JOptionPane.showInputDialog(ThreadTimeline.frame, Messages.getString("dlg.freeplus.entercode"), Messages.getString("dlg.freeplus.enter"), JOptionPane.PLAIN_MESSAGE);
            if (enteredCode != null) {
                if (enteredCode.equalsIgnoreCase("LIKE")) {
                    AppSettings.setFreePlus();
                    JOptionPane.showMessageDialog(ThreadTimeline.frame, Messages.getString("dlg.freeplus.codeok"));
                } else {
                    JOptionPane.showMessageDialog(ThreadTimeline.frame, Messages.getString("dlg.freeplus.codeinvalid"));
                }
            }
        });
        freePlusPanel.add(enterCodeButton, "");
        return freePlusPanel;
    }

    /**
     * Same code prompt as the free-plus buttons: a null on cancel is ignored, a match that ignores
     * case enables free-plus and confirms it, and anything else shows the invalid-code message.
     */
    private static void promptActivationCode() {
        String enteredCode = JOptionPane.showInputDialog(ThreadTimeline.frame, Messages.getString("dlg.freeplus.entercode"), Messages.getString("dlg.freeplus.enter"), JOptionPane.PLAIN_MESSAGE);
        if (enteredCode != null) {
            if (enteredCode.equalsIgnoreCase("LIKE")) {
                AppSettings.setFreePlus();
                JOptionPane.showMessageDialog(ThreadTimeline.frame, Messages.getString("dlg.freeplus.codeok"));
            } else {
                JOptionPane.showMessageDialog(ThreadTimeline.frame, Messages.getString("dlg.freeplus.codeinvalid"));
            }
        }
    }

    /**
     * Same greyed placeholder as the last branch of addTab. Marking the panel disabled does not
     * disable its tab; that needs setEnabledAt on the tab pane.
     */
    private static JPanel createProfessionalPanel() {
        JPanel freePanel = new JPanel();
        freePanel.setLayout(new MigLayout("fill, insets 0", "align 50%", "align 50%"));
        JLabel proLabel = new JLabel(Messages.getString("general.professionalfeature"));
        proLabel.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 14));
        proLabel.setForeground(Theme.getMutedColor());
        freePanel.add(proLabel, "wrap");
        freePanel.setEnabled(false);
        return freePanel;
    }
}
