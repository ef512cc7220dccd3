package com.qualario.assists.gui;

import javax.swing.Icon;
import javax.swing.JToggleButton;

public class ImageToggleButton
    extends JToggleButton
{

    /** Return the selected icon while selected, otherwise the normal pressed icon. */
    public Icon getPressedIcon()
    {
        // While selected, pressing keeps showing the selected icon.
        if (isSelected())
            return getSelectedIcon();
        else
            return super.getPressedIcon();
    }
}
