package unnamed;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;

/**
 * A general-purpose text area which adds copy-and-paste support, using Swing's
 * standard copy-and-paste support to actually make the copy and the paste.
 */
public final class CopyPasteTextArea extends JTextArea {

/**
 * Creates a new <code>CopyPasteTextArea</code> instance.
 */
public CopyPasteTextArea () {
   this.setComponentPopupMenu (this.buildPopupMenu ());
   // Set only after buildPopupMenu has run, so updateMenuItems never sees null items.
   this.initialized = true;
   // Brings the item states in line with the initial editable and focusable values.
   this.updateMenuItems ();
}

/**
 * Returns a context menu with cut, copy, paste and select all items. The
 * actual work is performed by calls to Java's built-in copy-and-paste methods.
 */
private JPopupMenu buildPopupMenu () {
   final JPopupMenu menu = new JPopupMenu ();

   this.cutItem = new JMenuItem (Messages.getString ("menu.cut"));

   this.cutItem.addActionListener (e -> CopyPasteTextArea.this.cut ());

   menu.add (this.cutItem);

   this.copyItem = new JMenuItem (Messages.getString ("menu.copy"));

   this.copyItem.addActionListener (e -> CopyPasteTextArea.this.copy ());

   menu.add (this.copyItem);

   this.pasteItem = new JMenuItem (Messages.getString ("menu.paste"));

   this.pasteItem.addActionListener (e -> CopyPasteTextArea.this.paste ());

   menu.add (this.pasteItem);
   menu.addSeparator ();
   this.selectAllItem = new JMenuItem (Messages.getString ("menu.selectall"));

   this.selectAllItem.addActionListener (e -> CopyPasteTextArea.this.selectAll ());

   menu.add (this.selectAllItem);
   return menu;
}

@Override
public final void setEditable (final boolean editable) {
   // Each of these overrides refreshes the items, so the menu follows changes in state.
   super.setEditable (editable);
   this.updateMenuItems ();
}

@Override
public final void setFocusable (final boolean focusable) {
   super.setFocusable (focusable);
   this.updateMenuItems ();
}

/**
 * Depending on whether this text area is editable and focusable, this sets the
 * enabled state of the copy-and-paste menu items.
 */
private void updateMenuItems () {
   // setEditable and setFocusable can run before the items are built. This flag keeps
   // updateMenuItems away from null items until then.
   if (this.initialized) {
      // Cut and paste change the text, so they also need the area to be editable. Copy and select
      // all need focus only.
      this.cutItem.setEnabled (this.isEditable () && this.isFocusable ());
      this.pasteItem.setEnabled (this.isEditable () && this.isFocusable ());
      this.copyItem.setEnabled (this.isFocusable ());
      this.selectAllItem.setEnabled (this.isFocusable ());
   }
}

private boolean initialized = false;

private JMenuItem cutItem;
private JMenuItem copyItem;
private JMenuItem pasteItem;
private JMenuItem selectAllItem;

}
