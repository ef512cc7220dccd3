/*
 * Focus traversal policy that moves focus down and up through a container's focusable components
 * in depth-first tree order. Each call gathers the list through getFocusableComps, which builds it
 * once per root container and reuses it while the same root is passed. Next and previous skip
 * components that are disabled or not showing. At either end they hand focus to an optional
 * outside component if one is set; otherwise they wrap around. The component most recently chosen
 * by next or previous is kept for callers in lastFocusableComponent.
 */
package com.qualario.assists.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.Vector;

import javax.swing.LayoutFocusTraversalPolicy;

public class VerticalFocusTraversalPolicy extends LayoutFocusTraversalPolicy {

    /**
     * Cached traversal order, valid only for focusableCompsRoot.
     */
    private Vector focusableComps = null;
    private Container focusableCompsRoot = null;
    /**
     * Optional components outside the container that receive focus, in place of wrapping, when
     * moving before the first or after the last usable component.
     */
    private Component beforeFocusableComponent = null;
    private Component afterFocusableComponent = null;
    private Component lastFocusableComponent = null;

    public Component getFirstComponent(Container focusCycleRoot) {
        Component retValue = null;
        Vector v = getFocusableComps(focusCycleRoot);
        // Returns the first listed component even if it is disabled or hidden; only next and
        // previous skip those.
        if (v.size() > 0) retValue = (Component)v.elementAt(0);
        return retValue;
    }

    public Component getInitialComponent(Window window) {
        return super.getInitialComponent(window);
    }

    //Default component to focus will be first component
    public Component getDefaultComponent(Container focusCycleRoot) {
        return getFirstComponent(focusCycleRoot);
    }

    //Go down
    public Component getComponentAfter(Container focusCycleRoot, Component aComponent) {
        Component retValue = null;
        Vector v = getFocusableComps(focusCycleRoot);
        // A component not in the list gives -1, so the search starts at index 0 and the first
        // usable component is returned.
        int compIdx     = v.indexOf(aComponent);
        int nextIdx     = nextUsableIndex(v, compIdx+1, 1);
        // Past the last component, go to the "after" component or wrap to the first one
        if (nextIdx>=0) {
            retValue = (Component)v.elementAt(nextIdx);
            lastFocusableComponent = retValue;
        } else {
            if (v.size()>0) {
                if (afterFocusableComponent!=null)
                    retValue = afterFocusableComponent;
                else if ((nextIdx = nextUsableIndex(v, 0, 1))>=0) {
                    retValue = (Component)v.elementAt(nextIdx);
                    lastFocusableComponent = retValue;
                }
            }
        }
        return retValue;
    }

    //End component will be last component
    public Component getLastComponent(Container focusCycleRoot) {
        Component retValue = null;
        Vector v = getFocusableComps(focusCycleRoot);
        if (v.size() > 0) {
            retValue = (Component)v.elementAt(v.size() - 1);
        }
        return retValue;
    }

    //Go up
    public Component getComponentBefore(Container focusCycleRoot, Component aComponent) {
        Component retValue = null;
        Vector v = getFocusableComps(focusCycleRoot);
        int compIdx     = v.indexOf(aComponent);
        if (v.size()>0) {
            // For a component not in the list compIdx is -1, so the search starts at -2 and finds
            // nothing; the before component or the last usable one is returned instead.
            int prevIdx = nextUsableIndex(v, compIdx-1, -1);
            if (prevIdx>=0) {
                retValue = (Component)v.elementAt(prevIdx);
                lastFocusableComponent = retValue;
            } else {
                if (beforeFocusableComponent!=null)
                    retValue = beforeFocusableComponent;
                else if ((prevIdx = nextUsableIndex(v, v.size()-1, -1))>=0) {
                    retValue = (Component)v.elementAt(prevIdx);
                    lastFocusableComponent = retValue;
                }
            }
        }
        return retValue;
    }

    /**
     * Depth-first walk: a focusable container is added before its own children, and non-focusable
     * containers are still descended into.
     */
    public void getAllFocusableChildren(Container parent,Vector compVec) {
        for(int i=0;i<parent.getComponentCount();i++) {
            Component c = parent.getComponent(i);
            if (c.isFocusable())
                compVec.add(c);

            if (c instanceof Container)
                getAllFocusableChildren((Container)c,compVec);
        }
    }

    /**
     * Steps from the given index by step (+1 or -1) until it finds a component that is enabled and
     * showing. It returns -1 when it runs off either end, including when from is already out of
     * range.
     */
    private int nextUsableIndex(Vector v, int from, int step) {
        for (int i = from; i >= 0 && i < v.size(); i += step) {
            Component c = (Component)v.elementAt(i);
            if (c.isEnabled() && c.isShowing()) return i;
        }
        return -1;
    }

    private Vector getFocusableComps(Container root)
    {
        // Rebuilt only when no list exists yet or a different root is passed; changes to the
        // children of the same root keep the existing list.
        if (focusableComps==null || root!=focusableCompsRoot) {
            focusableCompsRoot = root;
            focusableComps = new Vector();
            getAllFocusableChildren(root,focusableComps);
            // Resets lastFocusableComponent to the first component whenever the list is rebuilt.
            if (focusableComps.size()>0)
                    lastFocusableComponent = (Component)focusableComps.elementAt(0);
        }
        return focusableComps;
    }

    public Component getAfterFocusableComponent() {
        return afterFocusableComponent;
    }

    public void setAfterFocusableComponent(Component afterFocusableComponent) {
        this.afterFocusableComponent = afterFocusableComponent;
    }

    public Component getBeforeFocusableComponent() {
        return beforeFocusableComponent;
    }

    public void setBeforeFocusableComponent(Component beforeFocusableComponent) {
        this.beforeFocusableComponent = beforeFocusableComponent;
    }

    public Component getLastFocusableComponent() {
        return lastFocusableComponent;
    }

}//VerticalFocusTraversalPolicy
