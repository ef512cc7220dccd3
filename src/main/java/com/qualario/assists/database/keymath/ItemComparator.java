package com.qualario.assists.database.keymath;

import java.util.Comparator;

/**
 * The ItemComparator class is a class that compares the item by form, scale, and item id: first the
 * form id, then the scale id, then the item id.
 * 
 */
public class ItemComparator implements Comparator
{
  /**
   * Ascending unless the two-argument constructor is given false.
   */
  private boolean sortAsc = true;


  /**
   * ItemComparator Constructor - Create an ordered list of items. Sort in ascending order.
   */
  public ItemComparator()
  {
    this(true);
  }


  /**
   * ItemComparator Constructor - Use the sort order desired. ItemComparator(boolean sortAsc) - Sort in ascending order if sortAsc is true.
   * Sort in descending order if sortAsc is false.
   * 
   * @param boolean - The direction to sort the vector.
   */
  public ItemComparator(boolean sortAsc)
  {
    this.sortAsc = sortAsc;
  }


  /**
   * Compare Objects compare(Object obj1, Object obj2) - Return the item sorted in ascending order if sortAsc is true otherwise return them in
   * descending order.
   * 
   * @param Object
   *          - The first item to compare.
   * @param Object
   *          - The second item to compare.
   * @return -1 if obj1 < obj2. 0 if obj1 = obj2. 1 if obj1 > obj2.
   */
  public int compare(Object obj1, Object obj2) throws ClassCastException
  {
    int rtn;

    // A non-Item argument fails at the cast, and a null argument is also reported as
    // ClassCastException.
    Item item1 = (Item)obj1;
    Item item2 = (Item)obj2;
    if ((item1 == null) || (item2 == null))
    {
      throw new ClassCastException();
    }
    else
    {
      // Form id decides first, then scale id, then item id.
      if (item1.getFormId() == item2.getFormId())
      {
        if (item1.getScaleId() == item2.getScaleId())
        {
          if (item1.getItemId() == item2.getItemId())
          {
            rtn = 0;
          }
          else if (item1.getItemId() < item2.getItemId())
          {
            rtn = -1;
          }
          else
          {
            rtn = 1;
          }
        }
        else if (item1.getScaleId() < item2.getScaleId())
        {
          rtn = -1;
        }
        else
        {
          rtn = 1;
        }
      }
      else if (item1.getFormId() < item2.getFormId())
      {
        rtn = -1;
      }
      else
      {
        rtn = 1;
      }
      if (!sortAsc)
      {
        // Negation is exact here because rtn is only ever -1, 0 or 1.
        rtn = -rtn; // Reverse sort order
      }
      return rtn;

    }
  }
}
