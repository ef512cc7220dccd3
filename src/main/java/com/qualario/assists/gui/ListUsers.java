/*
 * Shows a modal table of users currently active in the listed products, one row per user and one
 * column per product, with "X" where the user is active in that product. The constructor first
 * settles which products get columns, then builds the layout, and last attaches a TableModel whose
 * methods read the parallel productIds and productNames arrays. Rows come from loadRawData, which
 * merges the per-product active-user lists by user ID. The two comparators sort rows either by
 * name or by whether a user is active in one product's column.
 */
package com.qualario.assists.gui;

import com.qualario.assists.util.KeepAlive;
import com.qualario.assists.util.Utility;
import com.melvivik.assists.framework.database.ProductRegistration;
import com.melvivik.assists.framework.database.User;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

public class ListUsers
extends JDialog {

  /**
   * Parallel arrays: productIds[k] and productNames[k] describe table column k+1, and column 0 is
   * the user name.
   */
  private Integer[] productIds;
  private String[] productNames;
  private Application application;

  public ListUsers(Application application) {
    super(application, "List Users", true);
    this.application = application;

    List idList = new ArrayList();
    List nameList = new ArrayList();
    int[] ids = application.getProductIds();
    // With a single product, its column is added unconditionally under the menu name. With
    // several, only products that have a registration in the database get a column, named from the
    // matching entry of getProductIdNames.
    if (ids.length == 1){
      idList.add(new Integer(ids[0]));
      nameList.add(application.getProductMenuName());
    }
    else {
      String[] names = application.getProductIdNames();
      for (int i=0; i<ids.length; i++){
        if (ProductRegistration.getProductRegistration(application.database.getConnection(), ids[i], true) != null){
          idList.add(new Integer(ids[i]));
          nameList.add(names[i]);
        }
      }
    }
    // Both arrays are sized from idList, which always has as many entries as nameList because the
    // two are appended together.
    productIds = (Integer[]) idList.toArray(new Integer[idList.size()]);
    productNames = (String[]) nameList.toArray(new String[idList.size()]);

    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    getContentPane().add(panel);

    panel.add(new JLabel(" Users Currently Logged In:"));
    panel.add(Box.createVerticalStrut(4));

    JPanel tablePanel = new JPanel();
    tablePanel.setLayout(new BoxLayout(tablePanel, BoxLayout.X_AXIS));
    tablePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
    panel.add(tablePanel);

    tablePanel.add(Box.createHorizontalStrut(4));
    JScrollPane scrollPane = new JScrollPane();
    scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    tablePanel.add(scrollPane);
    tablePanel.add(Box.createHorizontalStrut(4));

    JTable table = new JTable();
    table.setToolTipText(scrollPane.getToolTipText());
    // Columns are not built from the model automatically; the TableModel defines them through
    // getColumnNames.
    table.setAutoCreateColumnsFromModel(false);
    table.setAutoscrolls(false);
    scrollPane.setViewportView(table);

    panel.add(Box.createVerticalStrut(4));
    panel.add(new JLabel(" 'X' indicates that the user is using one of the available licenses."));
    panel.add(Box.createVerticalStrut(4));

    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new FlowLayout());
    buttonPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
    panel.add(buttonPanel);
    JButton button = new JButton("OK");
    button.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        setVisible(false);
      }
    });
    buttonPanel.add(button);

    // Centers the dialog, so on a 1920x1080 screen it is placed at (735, 365) with size 450x350.
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    setBounds((screenSize.width - WIDTH) / 2,
               (screenSize.height - HEIGHT) / 2, WIDTH, HEIGHT);

    // Created last, once productIds and productNames are filled, since the model's column names,
    // cell values and comparators all read them.
    new TableModel(table);
  }

  /**
   * These hide the WIDTH and HEIGHT constants inherited through Component, so setBounds above uses
   * 450 and 350.
   */
  private static final int WIDTH = 450;
  private static final int HEIGHT = 350;

  private class TableModel
  extends GenericTableModel {
    public TableModel(JTable t){
      super(t);
      t.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

    /**
     * "User Name" comes first, then product names in array order, which is why a column index k of
     * 1 or more maps to productIds[k-1] elsewhere in this model.
     */
    public String[] getColumnNames(){
      List columns = new ArrayList();
      columns.add("User Name");
      for (int i=0; i<productNames.length; i++) columns.add(productNames[i]);
      return (String[]) columns.toArray(new String[columns.size()]);
    }

    // Sort direction is taken from the inherited sortAsc field.
    public Comparator getComparator(int columnIndex, boolean sortAscnding){
      Comparator comp = null;
      if (columnIndex == 0){
        comp = new UserNameComparator(sortAsc);
      }
      else {
        comp = new ProductIdComparator(sortAsc, productIds[columnIndex-1]);
      }
      return comp;
    }

    /**
     * Returns an empty string for a row index past the end of the data and for product cells where
     * the user is not active.
     */
    public String getStringValueAt(Vector vector, int rowIndex, int columnIndex){
      String s = "";
      if (rowIndex < vector.size()){
        UserInfo userInfo = (UserInfo) vector.get(rowIndex);
        if (columnIndex == 0){
          s = userInfo.name;
        }
        else {
          if (userInfo.productIds.contains(productIds[columnIndex-1])) s = "X";
        }
      }
      return s;
    }

    /**
     * Builds one UserInfo per distinct active user across all products. For example, user 7 active
     * in products 1 and 3 yields a single row whose productIds set holds 1 and 3.
     */
    public Vector loadRawData(){
      Vector v = null;
      try {
        Map users = new HashMap();
        for (int i=0; i<productIds.length; i++){
          Integer productId = productIds[i];
          int[] userIds = KeepAlive.getActiveUserIds(application.database, productId);
          // A null ID list means this product has no active users, so it adds nothing.
          if (userIds == null) continue;
          for (int j=0; j<userIds.length; j++){
            Integer userId = new Integer(userIds[j]);
            UserInfo userInfo;
            // The name is fetched from the database only the first time a user ID is seen; later
            // products just add to the same entry.
            if (users.containsKey(userId)) userInfo = (UserInfo) users.get(userId);
            else {
              String name = User.getUser(application.database.getConnection(), userIds[j]).getName();
              userInfo = new UserInfo(name);
              users.put(userId, userInfo);
            }
            userInfo.productIds.add(productId);
          }
        }
        // Rows come out in HashMap order, not sorted.
        v = new Vector(users.values());
      }
      catch (SQLException tSQLE){
        // On a database error the failure is reported and an empty Vector is returned, so the
        // partly built map is discarded and the table shows no rows.
        com.qualario.assists.error.Error.handleError(312, "ListUsers.TableModel.loadRawData", tSQLE);
        v = new Vector();
      }
      return v;
    }

  }

  /**
   * One table row: the user's display name and the IDs of every listed product the user is active
   * in.
   */
  private class UserInfo {
    private String name;
    private Set productIds = new HashSet();

    private UserInfo(String name){
      this.name = name;
    }
  }

  /**
   * Orders rows by name through Utility.compareStrings and reverses the result when sorting
   * descending.
   */
  private class UserNameComparator
  implements Comparator {
    private boolean sortAsc;
    private UserNameComparator(boolean sortAsc){
      this.sortAsc = sortAsc;
    }
    public int compare(Object o1, Object o2){
      int ret = Utility.compareStrings(((UserInfo) o1).name, ((UserInfo) o2).name);
      return sortAsc ? ret : -ret;
    }
  }

  /**
   * Orders rows by whether the user is active in one product. Ascending puts users without it
   * first, descending puts users with it first, and users in the same state compare equal.
   */
  private class ProductIdComparator implements Comparator {
    private boolean sortAsc;
    private Integer productId;
    private ProductIdComparator(boolean sortAsc, Integer productId){
      this.sortAsc = sortAsc;
      this.productId = productId;
    }
    public int compare(Object o1, Object o2){
      Set s1 = ((UserInfo) o1).productIds;
      Set s2 = ((UserInfo) o2).productIds;
      boolean c1 = s1.contains(productId);
      boolean c2 = s2.contains(productId);
      int ret;
      // Example: o1 lacks the product and o2 has it, so ret is -1, which becomes 1 when
      // descending.
      if (c1 == c2) ret = 0;
      else if (!c1) ret = -1;
      else ret = 1;
      return sortAsc ? ret : -ret;
    }
  }

}
