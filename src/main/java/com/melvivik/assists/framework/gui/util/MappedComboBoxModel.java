package com.melvivik.assists.framework.gui.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.DefaultComboBoxModel;

/**
 * DefaultComboBoxModel which converts a given SortedMap to a set of combobox values.
 */
public class MappedComboBoxModel extends DefaultComboBoxModel {

  /**
   * Keys are the shown combo items, and values are what getSelectedValue returns. This is a
   * private copy.
   */
  private SortedMap itemMap; // map of values

  /**
   * Default constructor for new (read empty) model
   */
  public MappedComboBoxModel() {
    this(new TreeMap());
  }

  /**
   * Constructor with an initial item map
   * 
   * @param itemMap
   */
  public MappedComboBoxModel(SortedMap itemMap) {
    setItemMap(itemMap);

  }

  /**
   * Update the Combo Box List
   */
  private void updateList() {

    // Items follow the key order of the map's comparator.
    this.removeAllElements();

    List keys = new ArrayList();

    keys.addAll(itemMap.keySet());

    for (int i = 0; i < keys.size(); i++) {
      this.addElement(keys.get(i));
    }

  }

  /**
   * Return the value represented by the selected keyValue
   * 
   * @return Object value corresponding to the selected key
   */
  public Object getSelectedValue() {
    Object key = this.getSelectedItem();

    if (key == null) {
      return null;
    }

    // Null when the selected key has no entry in the map.
    return itemMap.get(key);

  }

  public void setSelectedValue(Object item) {

    // Selects the first key, in key order, whose value equals item. If none matches, the selection
    // is cleared.
    Iterator it = itemMap.entrySet().iterator();

    while (it.hasNext()) {
      Map.Entry entry = (Map.Entry) it.next();

      if (entry.getValue().equals(item)) {
        this.setSelectedItem(entry.getKey());
        return;
      }

    }

    this.setSelectedItem(null);
  }

  /**
   * Get itemMap for this Model
   * 
   * @return itemMap as a TreeMap object
   */
  public SortedMap getItemMap() {
    // A copy, so changes to it do not reach the model. Use setItemMap to change the items.
    return new TreeMap(itemMap);
  }

  /**
   * Load the item map with data
   * 
   * @param itemMap
   *          map of keys to values
   */
  public void setItemMap(SortedMap itemMap) {
    // Copied so later changes by the caller do not alter the list. Copying a SortedMap keeps its
    // comparator.
    this.itemMap = new TreeMap(itemMap);
    this.updateList();
  }

}
