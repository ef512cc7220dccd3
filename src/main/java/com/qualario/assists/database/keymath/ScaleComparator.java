/*
 * Orders Scale objects by their sort order, ascending by default or descending when built with
 * false; equal sort orders compare as zero.
 */
package com.qualario.assists.database.keymath;

import java.util.Comparator;

public class ScaleComparator implements Comparator
{
    private boolean sortAsc = true;

    public ScaleComparator()
    {
        this(true);
    }
    
    public ScaleComparator(boolean sortAsc)
    {
        this.sortAsc = sortAsc;
    }
    
    @Override
    public int compare(Object obj1, Object obj2) throws ClassCastException
    {
        Scale scale1 = (Scale)obj1;
        Scale scale2 = (Scale)obj2;
        int rtn = 0;

        // Casting null succeeds, so null arguments are caught here and reported as a
        // ClassCastException.
        if (scale1 == null || scale2 == null)
        {
            throw new ClassCastException();
        }

        if (scale1.getSortOrder() == scale2.getSortOrder())
        {
            rtn = 0;
        }
        else if (scale1.getSortOrder() < scale2.getSortOrder())
        {
            rtn =  -1;
        }
        else
        {
            rtn = 1;
        }
        // Descending order negates the result: sort orders 2 and 5 give -1 ascending, 1
        // descending.
        if (!sortAsc)
        {
            rtn = -rtn;
        }
        return rtn;
    }


}
