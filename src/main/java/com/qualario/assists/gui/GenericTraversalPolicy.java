package com.qualario.assists.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.util.Vector;

/**
 * Focus moves in focusList order and skips entries that are not showing, enabled and focusable.
 * Both directions wrap around.
 */
public class GenericTraversalPolicy
    extends FocusTraversalPolicy
{
    // Class variables
      /** Component focus list */
    protected Component[] focusList;
    private static int DEBUG;

    /** Create a new GenericTraversalPolicy object. */
    public GenericTraversalPolicy()
    {
        // With an empty list every lookup returns null.
        focusList = new Component[0];
    }

    /** Create a new GenericTraversalPolicy object. */
    public GenericTraversalPolicy(Component[] focusList)
    {
        this.focusList = focusList;
    }

    /** Create a new GenericTraversalPolicy object. */
    public GenericTraversalPolicy(Vector focusVector)
    {
        // Each element must be a Component, or the cast fails.
        focusList = new Component[focusVector.size()];
        for (int i = 0; i < focusVector.size(); i++)
        {
            focusList[i] = (Component) focusVector.elementAt(i);
            if (DEBUG >= 1)
                System.out.println("i=" + i + " isShowing=" + focusList[i].isShowing() + " isEnabled=" + focusList[i].isEnabled() + " isFocusable=" + focusList[i].isFocusable());
        }
    }

    /** Set the list of components. */
    public void setFocusList(Component[] focusList)
    {
        this.focusList = focusList;
    }

    /** Get the list of components. */
    public Component[] getFocusList()
    {
        return focusList;
    }

    /** Return the component after the component passed in. */
    public Component getComponentAfter(Container focusCycleRoot, Component aComponent)
    {
        // Default
        int t = 0;
        // A component whose direct parent is listed counts at the parent's position. The search
        // has no break, so the last match wins. With no match, start stays 0.
        int start = 0;
        // Find the component that holds focus cycle for the component passed in
        for (t = 0; t < focusList.length; t++)
            if ((focusList[t] == aComponent) || (focusList[t] == aComponent.getParent()))
                start = t;
        if (DEBUG >= 1)
            System.out.println("start=" + start + " length=" + focusList.length);
        // Add one to the component number to get the next component
        for (t = start + 1; t < focusList.length; t++)
        {
            if (DEBUG >= 1)
                System.out.println("t=" + t + " isShowing=" + focusList[t].isShowing() + " isEnabled=" + focusList[t].isEnabled() + " isFocusable=" + focusList[t].isFocusable());
            if (focusList[t].isShowing() && focusList[t].isEnabled() && focusList[t].isFocusable())
                return focusList[t];
        }
        // At the end of the list, so go back to the first component
        for (t = 0; t < start; t++)
        {
            // The wrap stops before start, so the current entry is reachable only through
            // getDefaultComponent.
            if (focusList[t].isShowing() && focusList[t].isEnabled() && focusList[t].isFocusable())
                return focusList[t];
        }
        // Reached when no other entry qualifies. The result may be the current component, or null.
        return getDefaultComponent(focusCycleRoot);
    }

    /** Return the component before the component passed in. */
    public Component getComponentBefore(Container focusCycleRoot, Component aComponent)
    {
        // Default
        int t = 0;
        // Same position search as getComponentAfter.
        int start = 0;
        // Find the component that holds focus cycle for the component passed in
        for (t = 0; t < focusList.length; t++)
            if ((focusList[t] == aComponent) || (focusList[t] == aComponent.getParent()))
                start = t;
        // Subtract one to the component number
        for (t = start - 1; t > -1; t--)
        {
            if (focusList[t].isShowing() && focusList[t].isEnabled() && focusList[t].isFocusable())
                return focusList[t];
        }
        // At the start of the list, so go back to the last component
        for (t = focusList.length - 1; t > start; t--)
        {
            // Wraps from the last entry down to start+1.
            if (focusList[t].isShowing() && focusList[t].isEnabled() && focusList[t].isFocusable())
                return focusList[t];
        }
        return getDefaultComponent(focusCycleRoot);
    }

    /** Return the default component to use. */
    public Component getDefaultComponent(Container focusCycleRoot)
    {
        for (int t = 0; t < focusList.length; t++)
        {
            if (focusList[t].isShowing() && focusList[t].isEnabled() && focusList[t].isFocusable())
                return focusList[t];
        }
        return null;
    }

    /** Return the last component. */
    public Component getLastComponent(Container focusCycleRoot)
    {
        for (int t = focusList.length - 1; t >= 0; t--)
        {
            if (focusList[t].isShowing() && focusList[t].isEnabled() && focusList[t].isFocusable())
                return focusList[t];
        }
        // Null when no entry is eligible.
        return null;
    }

    /** Return the first component. */
    public Component getFirstComponent(Container focusCycleRoot)
    {
        for (int t = 0; t < focusList.length; t++)
        {
            if (focusList[t].isShowing() && focusList[t].isEnabled() && focusList[t].isFocusable())
                return focusList[t];
        }
        return null;
    }

    static {
        // A value of 1 or more prints component state to standard output during traversal.
        DEBUG = 0;
    }
}
