package com.qualario.assists.database.keymath;

/**
 * One row of the item functional analysis: an item (null for a row that only names its group) of a
 * scale and the group it is listed in (0 not administered, 1 raw score entry, 2 incorrect,
 * 3 correct, 4 focus below, 5 focus above).
 */
public class ItemRow
{
  private Item item;
  private int type;
  private int scaleId;

  public ItemRow(Item item, int type, int scaleId)
  {
    this.item = item;
    this.type = type;
    this.scaleId = scaleId;
  }

  public Item getItem()
  {
    return item;
  }

  public int getType()
  {
    return type;
  }

  public int getScaleId()
  {
    return scaleId;
  }
}
