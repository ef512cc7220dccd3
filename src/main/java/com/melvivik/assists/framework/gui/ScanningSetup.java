/*
 * Edits scanning preferences through a Swing panel: answer-checking options, the scanner type, two
 * stepped mark-level sliders and serial-port settings. The constructor and init copy stored values
 * from ScanningPreferences into the controls through loadSettings. User changes mark the panel
 * dirty through setDirty, and okToLeave (also run when the panel is hidden) writes everything back
 * with saveSettings only while dirty. The scanner radio buttons decide through updateControls
 * which of the mark-level and comm-settings groups is enabled, and both stay disabled when
 * Application.isAvailable() is false. Each slider runs on a DiscreteBoundedRangeModel that maps
 * positions to a fixed list of constants, and the slider handlers update a pair of shaded Oval
 * swatches per slider.
 */
package com.melvivik.assists.framework.gui;

import com.qualario.assists.gui.Application;
import com.qualario.assists.gui.ChildPanel;
import com.qualario.assists.platform.Platform;
import com.melvivik.assists.framework.scanning.ScanningPreferences;
import com.melvivik.component.scanning.scantools.constants.DiscriminationMargin;
import com.melvivik.component.scanning.scantools.constants.MarkThreshold;
import com.melvivik.component.scanning.scantron.constants.BaudRate;
import com.melvivik.component.scanning.scantron.constants.DataBits;
import com.melvivik.component.scanning.scantron.constants.Parity;
import com.melvivik.component.scanning.scantron.constants.Port;
import com.melvivik.component.scanning.scantron.constants.StopBits;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A ChildPanel whose init, okToLeave, reset and updateControls overrides connect it to its parent
 * container. Working state lives in the Swing controls themselves plus the two final slider
 * models, and values leave this panel only through saveSettings.
 */
public class ScanningSetup extends ChildPanel {

    /**
     * Build order matters here. initComponents creates every control and registers the listeners.
     * The final slider models and the combo contents are installed after that. Only then are
     * stored values loaded and the derived labels, ovals and enabled states refreshed.
     */
    public ScanningSetup() {
		super();
		initComponents();
		
		// Disable/Enable controls based on platform
		final boolean isWindows = Platform.isPlatformWindows();
	    // Off Windows, None is selected and all three scanner buttons are disabled. loadSettings
	    // runs afterwards and sets the selection from the stored scanner type.
	    if(!isWindows) {
	        noneRB.setSelected(true);
	    }
		noneRB.setEnabled(isWindows);
		pearsonRB.setEnabled(isWindows);
		scantronRB.setEnabled(isWindows);
		
		// Create Ovals
		markThresholdLowOval = new Oval(0);
		markThresholdHighOval = new Oval(0);
		// Each oval panel gets two ovals, low first, so under JPanel's default flow layout the low
		// swatch sits on the left. All four start at 0, and markThresholdLowOval is never changed
		// after this.
		markThresholdOvals.add(markThresholdLowOval);
		markThresholdOvals.add(markThresholdHighOval);
		discriminationMarginLowOval = new Oval(0);
		discriminationMarginHighOval = new Oval(0);
		discriminationMarginOvals.add(discriminationMarginLowOval);
		discriminationMarginOvals.add(discriminationMarginHighOval);
		
		// Create Slider Models
		markThresholdModel = new DiscreteBoundedRangeModel(new Object[] {
				MarkThreshold._3, MarkThreshold._4, MarkThreshold._5,
				MarkThreshold._6, MarkThreshold._7, MarkThreshold._8,
				MarkThreshold._9, MarkThreshold._10});
		// Slider position i maps to the i-th constant, so the eight MarkThreshold values give
		// positions 0 to 7. The label table shows each constant's toString under its tick. Once
		// this model is installed, markThresholdSlider.setMinimum, setMaximum and setExtent reach
		// the overridden model setters and throw UnsupportedOperationException.
		markThresholdSlider.setModel(markThresholdModel);
		markThresholdSlider.setLabelTable(markThresholdModel.getLabels());
		discriminationMarginModel = new DiscreteBoundedRangeModel(new Object[] {
				DiscriminationMargin._3, DiscriminationMargin._4,
				DiscriminationMargin._5, DiscriminationMargin._6,
				DiscriminationMargin._7, DiscriminationMargin._8,
				DiscriminationMargin._9, DiscriminationMargin._10,
				DiscriminationMargin._11, DiscriminationMargin._12,
				DiscriminationMargin._13, DiscriminationMargin._14,
				DiscriminationMargin._15} );
		// The thirteen DiscriminationMargin constants give positions 0 to 12; for example,
		// position 2 is DiscriminationMargin._5.
		discriminationMarginSlider.setModel(discriminationMarginModel);
		discriminationMarginSlider.setLabelTable(discriminationMarginModel.getLabels());
		
		// Populate ComboBoxes
		portCB.setModel(new DefaultComboBoxModel<Port>(new Port[] {
				Port.COM1, Port.COM2, Port.COM3, Port.COM4, Port.COM5, Port.COM6, Port.COM7, Port.COM8, Port.COM9
		}));
		// Like portCB above, each combo holds the constants themselves, so getSelectedItem returns
		// exactly the object that saveSettings stores and loadSettings casts back.
		baudRateCB.setModel(new DefaultComboBoxModel<BaudRate>(new BaudRate[] {
				BaudRate._1200, BaudRate._2400, BaudRate._4800, BaudRate._9600, BaudRate._19200, BaudRate._38400, BaudRate._115200
		}));
		dataBitsCB.setModel(new DefaultComboBoxModel<DataBits>(new DataBits[] {
				DataBits._7, DataBits._8
		}));
		stopBitsCB.setModel(new DefaultComboBoxModel<StopBits>(new StopBits[] {
				StopBits._1, StopBits._2
		}));
		parityCB.setModel(new DefaultComboBoxModel<Parity>(new Parity[] {
				Parity.NONE, Parity.EVEN, Parity.ODD
		}));
		
		// Load Saved Settings
		loadSettings();
	    
	    // Update controls
		scannerTypeChanged(null);
		// The handlers are called with null because none of them reads its event. Together they
		// replace the "X" placeholders in both labels, set the ovals and apply enablement. Both
		// slider handlers also call setDirty(true), so the panel finishes construction dirty and
		// the first okToLeave writes the loaded values back.
		discriminationMarginSliderChanged(null);
		markThresholdSliderChanged(null);
	}
	
    /* Event Handlers */
    private void discriminationMarginSliderChanged(ChangeEvent evt) {
    	// Intermediate positions are ignored while the knob is being dragged, so the label, the
    	// ovals and the dirty flag change once per settled value. Direct calls see false unless a
    	// drag is in progress.
    	if(!discriminationMarginModel.getValueIsAdjusting()) {
	    	DiscriminationMargin value = (DiscriminationMargin)discriminationMarginModel.getObject();
	    	
	    	//Get label
	    	String label = null;
	    	// Margins 10 to 15 are shown as the single letters A to F; for example,
	    	// DiscriminationMargin._12 gives "Discrimination Level: C". Anything else uses the
	    	// constant's toString.
	    	if(value == DiscriminationMargin._10) {
	    		label = "A";
	    	} else if(value == DiscriminationMargin._11) {
	    		label = "B";
	    	} else if(value == DiscriminationMargin._12) {
	    		label = "C";
	    	} else if(value == DiscriminationMargin._13) {
	    		label = "D";
	    	} else if(value == DiscriminationMargin._14) {
	    		label = "E";
	    	} else if(value == DiscriminationMargin._15) {
	    		label = "F";
	    	} else {
	    		label = value.toString();
	    	}
	    	
	    	// Update
	    	updateOvals();
	        discriminationMarginLabel.setText("Discrimination Level: " + label);
	        setDirty(true);
    	}
    }
	
	private void duplicateStudentsCBChanged(ActionEvent evt) {
        // Warn only applies while duplicates are allowed. Unticking Allow also clears and disables
        // Warn, while ticking it enables Warn again but leaves it unticked. setSelected fires no
        // action event, so the dirty flag comes from the Allow box's own listener.
        if(allowOptionCB.isSelected()) {
            warnOptionCB.setEnabled(true);
        } else {
            warnOptionCB.setSelected(false);
            warnOptionCB.setEnabled(false);
        }
	}
	
	// Panel hidden, apply any remaining changes
	private void formComponentHidden(ComponentEvent evt) {
		// Hiding the panel uses the same save path as leaving it; the returned true is not used
		// here.
		okToLeave();
	}
    
	private void settingsChanged(ActionEvent evt) {
		// Shared by every checkbox, radio button and combo listener. Any action event marks the
		// panel dirty, including one raised when code calls JComboBox.setSelectedItem.
		setDirty(true);
	}
	
    
    private void markThresholdSliderChanged(ChangeEvent evt) {
    	// Follows the same settle-then-update rule as the margin handler. Only MarkThreshold._10
    	// gets a letter, so it reads "Minimum Mark Level: A"; every other value uses toString.
    	if(!markThresholdModel.getValueIsAdjusting()) {
	    	MarkThreshold value = (MarkThreshold)markThresholdModel.getObject();
	    	
	    	//Get label
	    	String label = null;
	    	if(value == MarkThreshold._10) {
	    		label = "A";
	    	} else {
	    		label = value.toString();
	    	}
	    	
	    	// Update
	    	updateOvals();
	        markThresholdLabel.setText("Minimum Mark Level: " + label);
	        setDirty(true);
    	}
    }
    /* End Event Handlers */
    
    /* Helper Methods */
    private void updateOvals() {
    	// Both models always hold an index inside their arrays, so getObject returns one of the
    	// constants installed in the constructor and these casts match.
    	DiscriminationMargin discValue = (DiscriminationMargin)discriminationMarginModel.getObject();
    	MarkThreshold markValue = (MarkThreshold)markThresholdModel.getObject();
    	
    	// With getNumber() values m for the threshold and d for the margin, the threshold's high
    	// oval and the margin's low oval both show m - 2. The margin's high oval shows (m - 2) +
    	// (d - 2). For m = 5 and d = 3 the three ovals get 3, 3 and 4. Oval.setValue throws
    	// outside 0 to 14, so m - 2 has to stay in that range.
    	markThresholdHighOval.setValue(markValue.getNumber() - 2);
    	discriminationMarginLowOval.setValue(markValue.getNumber() - 2);
    	int discHighValue = (markValue.getNumber() - 2) + (discValue.getNumber() - 2);
    	// Caps the sum at the darkest shade Oval accepts. With m = 10 and d = 15, the sum 8 + 13 =
    	// 21 becomes 14.
    	if(discHighValue > 14) discHighValue = 14;
    	discriminationMarginHighOval.setValue(discHighValue);
    }
    
    private void restoreDefaults(ActionEvent evt) {
		// These setters reach the same listeners as user input: the sliders fire when their
		// position actually moves, and the combos fire action events. Labels, ovals and the dirty
		// flag follow, but nothing is stored until okToLeave. The scanner type and the checkbox
		// options are left as they are.
		markThresholdModel.setObject(MarkThreshold._5);
		discriminationMarginModel.setObject(DiscriminationMargin._3);
		portCB.setSelectedItem(Port.COM1);
		baudRateCB.setSelectedItem(BaudRate._9600);
		dataBitsCB.setSelectedItem(DataBits._8);
		stopBitsCB.setSelectedItem(StopBits._2);
		parityCB.setSelectedItem(Parity.NONE);
	}
    
    /**
     * The event is unused; updateControls decides enablement from the radio buttons alone.
     */
    private void scannerTypeChanged(ActionEvent evt) {
    	updateControls();
	}
    
    /**
     * Single-argument form used throughout this panel; it passes an empty string as the parent's
     * second argument.
     */
    protected void setDirty(boolean dirty) {
        super.setDirty(dirty, "");
    }
    
    @Override
    protected void reset() {
        //Don't Reset Anything
    }
    
    @Override
    public void init() {
        // Load Settings
        loadSettings();
        // Update Controls
        updateControls();
    }
    
    @Override
    public boolean okToLeave() {
        if (isDirty()) {
            saveSettings();
            setDirty(false);
        }
        return true;
    }
    /* End Helper Methods */

    @Override
    public void updateControls() {
        // Each scanner type enables at most one settings group: OpScan enables the mark levels, ES
        // enables the comm settings and None enables neither. If no radio button were selected, no
        // branch would run and enablement would stay as it was.
        if(Application.isAvailable()) {
        	if(noneRB.isSelected()) {
				setMarkLevelsEnabled(false);
				setCommSettingsEnabled(false);
			} else if(pearsonRB.isSelected()) {
				setMarkLevelsEnabled(true);
				setCommSettingsEnabled(false);
			} else if(scantronRB.isSelected()) {
				setMarkLevelsEnabled(false);
				setCommSettingsEnabled(true);
			}
        } else {
            // Mark Level Settings
            setMarkLevelsEnabled(false);
            // Comm Settings
            setCommSettingsEnabled(false);
        }
    }
    
    protected void setMarkLevelsEnabled(boolean enable) {
	    markLevelsPanel.setEnabled(enable);
	    // Sets the flag on the panel and on each direct child: the labels, the sliders and the two
	    // oval panels. Components nested inside those children are not visited by this loop.
	    Component[] components = markLevelsPanel.getComponents();
	    for(int i = 0; i < components.length; i++) {
	    	components[i].setEnabled(enable);
	    }
	}
	
	protected void setCommSettingsEnabled(boolean enable) {
	    commSettingsPanel.setEnabled(enable);
	    // Makes the same one-level pass over the port, baud, data-bit, stop-bit and parity labels
	    // and combos.
	    Component[] components = commSettingsPanel.getComponents();
	    for(int i = 0; i < components.length; i++) {
	    	components[i].setEnabled(enable);
	    }
	}
    
    protected void saveSettings() {
    	// General Settings
        ScanningPreferences.setUnansweredAsErrors(unansweredOptionCB.isSelected());
        ScanningPreferences.setDoubleAnswersAsErrors(doubleOptionCB.isSelected());
        ScanningPreferences.setDuplicateStudentsAllowed(allowOptionCB.isSelected());
        ScanningPreferences.setDuplicateStudentsWarned(warnOptionCB.isSelected());
        
        // Scanner Settings: 0 = none, 1 = OpScan, 2 = ES
        if(noneRB.isSelected()) {
            ScanningPreferences.setScannerType(0);
        } else if(pearsonRB.isSelected()) {
        	ScanningPreferences.setScannerType(1);
        } else if(scantronRB.isSelected()) {
        	ScanningPreferences.setScannerType(2);
        }
        
        // Mark Levels
        Map markSettings = new HashMap();
        markSettings.put("MarkThreshold", markThresholdModel.getObject());
        markSettings.put("DiscriminationMargin", discriminationMarginModel.getObject());
        ScanningPreferences.setMarkSettings(markSettings);
        
        // Comm Settings
        Map commSettings = new HashMap();
        commSettings.put("Port", portCB.getSelectedItem());
        commSettings.put("BaudRate", baudRateCB.getSelectedItem());
        commSettings.put("DataBits", dataBitsCB.getSelectedItem());
        commSettings.put("StopBits", stopBitsCB.getSelectedItem());
        commSettings.put("Parity", parityCB.getSelectedItem());
        ScanningPreferences.setScantronCommSettings(commSettings);
    }
    
    protected void loadSettings() {
    	// Mark Options
        unansweredOptionCB.setSelected(ScanningPreferences.markUnansweredAsErrors());
        doubleOptionCB.setSelected(ScanningPreferences.markDoubleAnswersAsErrors());
        warnOptionCB.setSelected(ScanningPreferences.warnOnDuplicateStudents());
        allowOptionCB.setSelected(ScanningPreferences.allowDuplicateStudents());
        duplicateStudentsCBChanged(null);
        
        // Scanner Settings
        int scannerType = ScanningPreferences.getScannerType();
        // An unknown stored code matches no branch and keeps whatever button is currently
        // selected.
        if(scannerType == 0) {
            noneRB.setSelected(true);
        } else if(scannerType == 1) {
        	pearsonRB.setSelected(true);
        } else if(scannerType == 2) {
        	scantronRB.setSelected(true);
        }
        
        // Mark Levels
        Map markSettings = ScanningPreferences.getMarkSettings();
        // A missing map or key keeps the control's current value. setObject falls back to position
        // 0 for a constant that is not in the slider's list.
        if(markSettings != null) {
        	MarkThreshold markThreshold = (MarkThreshold)markSettings.get("MarkThreshold");
        	if(markThreshold != null) markThresholdModel.setObject(markThreshold);
        	DiscriminationMargin discriminationMargin = (DiscriminationMargin)markSettings.get("DiscriminationMargin");
        	if(discriminationMargin != null) discriminationMarginModel.setObject(discriminationMargin);
        }
        // Comm Settings
        Map commSettings = ScanningPreferences.getScantronCommSettings();
        // Follows the same null-tolerant pattern. Each setSelectedItem also fires the combo's
        // action listener, which marks the panel dirty.
        if(commSettings != null) {
        	Port port = (Port)commSettings.get("Port");
        	if(port != null) portCB.setSelectedItem(port);
        	BaudRate baudRate = (BaudRate)commSettings.get("BaudRate");
        	if(baudRate != null) baudRateCB.setSelectedItem(baudRate);
        	DataBits dataBits = (DataBits)commSettings.get("DataBits");
        	if(dataBits != null) dataBitsCB.setSelectedItem(dataBits);
        	StopBits stopBits = (StopBits)commSettings.get("StopBits");
        	if(stopBits != null) stopBitsCB.setSelectedItem(stopBits);
        	Parity parity = (Parity)commSettings.get("Parity");
        	if(parity != null) parityCB.setSelectedItem(parity);
        }
    }
    
    
    
	/**
	 * Turns a slider's integer range into an index over a fixed array: minimum 0, maximum length -
	 * 1 and extent 0, with the value being the position of the chosen object. For eight objects
	 * the range is 0 to 7.
	 */
	class DiscreteBoundedRangeModel extends DefaultBoundedRangeModel {
		/**
		 * Kept by reference as passed in. Entries are compared with equals in setObject, so none
		 * may be null.
		 */
		private final Object[] objects;
		public DiscreteBoundedRangeModel(Object[] objects) {
			super();
			// The array must also be non-empty, since getObject reads objects[getValue()].
			if(objects == null) {
				throw new NullPointerException("Objects cannot be null");
			}
			this.objects = objects;
			// Goes through super because this class's own range setters throw; this replaces the
			// default model's 0 to 100 range with 0 to length - 1.
			super.setMinimum(0);
			super.setExtent(0);
			super.setMaximum(objects.length - 1);
		}
		
		/**
		 * The range setters are locked so the range cannot drift from the array size. JSlider's
		 * own setMinimum, setMaximum and setExtent delegate to the model and so throw as well.
		 */
		public void setMinimum(int minimum) {
			throw new UnsupportedOperationException("Minimum Cannot Be Adjusted.");
		}
		
		public void setMaximum(int maximum) {
			throw new UnsupportedOperationException("Maximum Cannot Be Adjusted.");
		}
		
		public void setExtent(int extent) {
			throw new UnsupportedOperationException("Extent Cannot Be Adjusted.");
		}
		
		public void setObject(Object value) {
			// Linear search by equals where the first match wins; for example,
			// setObject(MarkThreshold._5) on the threshold list selects position 2. A value not in
			// the list, including null, falls back to position 0. setValue fires a change event
			// only when the position moves.
			for(int i = 0; i < objects.length; i++) {
				if(objects[i].equals(value)) {
					setValue(i);
					return;
				}
			}
			// Not found, set to minimum value
			setValue(0);
		}
		
		/**
		 * Gets the Object that corresponds to the slider's value.
		 */
		public Object getObject() {
			// The index is always valid because the model clamps its value to 0 through length -
			// 1.
			return objects[getValue()];
		}
		
		public Dictionary getLabels() {
			// Builds the table JSlider.setLabelTable expects: Integer position keys mapped to
			// JLabels showing each object's toString.
			Dictionary labels = new Hashtable();
			for(int i = 0; i < objects.length; i++) {
				labels.put(new Integer(i), new JLabel(objects[i].toString()));
			}
			return labels;
		}
	}
	
	/**
	 * A fixed-size swatch whose value, from 0 to 14, picks a grey between white and black. It is
	 * painted inside a black rim and faded when disabled.
	 */
	public class Oval extends JComponent {
		/**
		 * Returned as-is as the minimum, preferred and maximum size, so layouts keep the oval at
		 * 30 by 15 pixels unless setSize(Dimension) installs another instance.
		 */
		Dimension size = new Dimension(30, 15);
		private int value = 0;
		
		public Oval(int value) {
			// Uses the same 0 to 14 check as setValue, which keeps paintComponent's shade inside
			// Color's 0 to 1 float range.
			if(value >= 0 && value <= 14) {
				this.value = value;
			} else {
				throw new IllegalArgumentException("Value must be between 0 and 14.");
			}
			// Has no background of its own; together with isOpaque returning false, the parent
			// panel shows around the oval's curved edges.
			setBackground(null);
		}
		
		public void paintComponent(Graphics g) {
			Dimension bounds = getSize();
			// Disabled ovals are drawn at 20 percent opacity for both the rim and the fill.
			float alpha = isEnabled() ? 1 : (float)0.2;
			g.setColor(new Color(0, 0, 0, alpha));
			// The black oval fills the component, and the shaded oval drawn over it is inset 2
			// pixels on every side, which leaves the rim.
			g.fillOval(0, 0, bounds.width - 1, bounds.height - 1);
			// Shade runs from 1.0 (white) at value 0 to 0.0 (black) at value 14, so value 7 gives
			// 0.5, a middle grey. The float cast stops the division from truncating to 0 or 1.
			float shade = (14 - value) / (float)14;
			g.setColor(new Color(shade, shade, shade, alpha));
			g.fillOval(2, 2, bounds.width - 5, bounds.height - 5);
		}
		
		public Dimension getMinimumSize() {
			return size;
		}
		
		public Dimension getPreferredSize() {
			return size;
		}
		
		public Dimension getMaximumSize() {
			return size;
		}
		
		/**
		 * Out-of-range values throw IllegalArgumentException and keep the old value. A valid value
		 * triggers a repaint with the new shade.
		 */
		public void setValue(int value) {
			if(value >= 0 && value <= 14) {
				this.value = value;
				invalidate();
				repaint();
			} else {
				throw new IllegalArgumentException("Value must be between 0 and 14.");
			}
		}
		
		/**
		 * Tells Swing this component does not paint every pixel, so the parent is painted behind
		 * the corners outside the oval.
		 */
		public boolean isOpaque() {
			return false;
		}
		
		/**
		 * Replaces the Dimension reported as the minimum, preferred and maximum size instead of
		 * setting the current bounds.
		 */
		public void setSize(Dimension size) {
			this.size = size;
		}
		
		/**
		 * Repaints after the flag changes so the 20 percent alpha in paintComponent takes effect.
		 */
		public void setEnabled(boolean flag) {
			super.setEnabled(flag);
			invalidate();
			repaint();
		}
		
		
	    /**
	     * Invalidates and repaints on a visibility change, as setEnabled and setValue do.
	     */
	    public void setVisible(boolean visible) {
	        super.setVisible(visible);
	        invalidate();
	        repaint();
	    }
	}
    
	private void initComponents() {
        // Creates and lays out every control and wires up the listeners. It runs before the slider
        // models are assigned, so nothing here may read markThresholdModel or
        // discriminationMarginModel.
        scannerTypeButtonGroup = new ButtonGroup();
        optionsPanel = new JPanel();
        unansweredOptionText = new JTextArea();
        unansweredOptionCB = new JCheckBox();
        doubleOptionText = new JTextArea();
        doubleOptionCB = new JCheckBox();
        duplicateStudentText = new JTextArea();
        allowOptionCB = new JCheckBox();
        warnOptionCB = new JCheckBox();
        settingsPanel = new JPanel();
        restoreButton = new JButton();
        scannerTypePanel = new JPanel();
        noneRB = new JRadioButton();
        pearsonRB = new JRadioButton();
        scantronRB = new JRadioButton();
        markLevelsPanel = new JPanel();
        markThresholdLabel = new JLabel();
        markThresholdOvals = new JPanel();
        markThresholdSlider = new JSlider();
        discriminationMarginLabel = new JLabel();
        discriminationMarginOvals = new JPanel();
        discriminationMarginSlider = new JSlider();
        commSettingsPanel = new JPanel();
        portLabel = new JLabel();
        portCB = new JComboBox<Port>();
        baudRateLabel = new JLabel();
        baudRateCB = new JComboBox<BaudRate>();
        dataBitsLabel = new JLabel();
        dataBitsCB = new JComboBox<DataBits>();
        stopBitsLabel = new JLabel();
        stopBitsCB = new JComboBox<StopBits>();
        parityLabel = new JLabel();
        parityCB = new JComboBox<Parity>();

        setBackground(Application.getColor("color_pnl"));
        // Hiding this panel saves pending changes through formComponentHidden.
        addComponentListener(new ComponentAdapter() {
            public void componentHidden(ComponentEvent evt) {
                formComponentHidden(evt);
            }
        });
        setLayout(new GridBagLayout());

        optionsPanel.setBorder(BorderFactory.createTitledBorder(
        	    BorderFactory.createEtchedBorder(),
        	    "Scanning Options",
        	    TitledBorder.DEFAULT_JUSTIFICATION,
        	    TitledBorder.DEFAULT_POSITION,
        	    Application.getFont("font_border"),
        	    Color.BLACK));
        optionsPanel.setOpaque(false);
        optionsPanel.setLayout(new GridBagLayout());

        unansweredOptionText.setEditable(false);
        unansweredOptionText.setFont(Application.getFont("font_plain_13"));
        unansweredOptionText.setLineWrap(true);
        unansweredOptionText.setText("All unanswered items on the scan form can be marked as warnings, which will allow them to be edited before importing, if desired.");
        unansweredOptionText.setWrapStyleWord(true);
        unansweredOptionText.setOpaque(false);
		
		// Each component gets a fresh constraints object, so settings such as fill or weighty from
		// one cell do not carry into the next.
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(3, 20, 2, 5);
        optionsPanel.add(unansweredOptionText, gridBagConstraints);

        unansweredOptionCB.setText("Mark unanswered items as warnings");
        unansweredOptionCB.setOpaque(false);
        unansweredOptionCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                settingsChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        // The first two checkbox rows take weighty 0.5, so spare vertical space in the options
        // panel goes below them rather than below the explanatory text.
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.insets = new Insets(0, 20, 0, 5);
        optionsPanel.add(unansweredOptionCB, gridBagConstraints);

        doubleOptionText.setEditable(false);
        doubleOptionText.setFont(Application.getFont("font_plain_13"));
        doubleOptionText.setLineWrap(true);
        doubleOptionText.setText("All items on the scan form with double answers can be marked as errors or unanswered items. If items are marked as errors they will need to be corrected before importing.");
        doubleOptionText.setWrapStyleWord(true);
        doubleOptionText.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(3, 20, 2, 5);
        optionsPanel.add(doubleOptionText, gridBagConstraints);

        // These ticked defaults for double, allow and warn only show until loadSettings overwrites
        // them.
        doubleOptionCB.setSelected(true);
        doubleOptionCB.setText("Mark double answers as errors");
        doubleOptionCB.setOpaque(false);
        doubleOptionCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                settingsChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.insets = new Insets(0, 20, 0, 5);
        optionsPanel.add(doubleOptionCB, gridBagConstraints);

        duplicateStudentText.setEditable(false);
        duplicateStudentText.setFont(Application.getFont("font_plain_13"));
        duplicateStudentText.setLineWrap(true);
        duplicateStudentText.setTabSize(0);
        duplicateStudentText.setText("Duplicate Student IDs can be allowed, warned or denied.");
        duplicateStudentText.setWrapStyleWord(true);
        duplicateStudentText.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(3, 20, 2, 5);
        optionsPanel.add(duplicateStudentText, gridBagConstraints);

        allowOptionCB.setSelected(true);
        allowOptionCB.setText("Allow duplicate Student IDs");
        allowOptionCB.setOpaque(false);
        allowOptionCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                settingsChanged(evt);
                // Order matters for the dirty flag: settingsChanged records the change, then
                // duplicateStudentsCBChanged adjusts Warn, whose programmatic update raises no
                // event of its own.
                duplicateStudentsCBChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 20, 0, 5);
        optionsPanel.add(allowOptionCB, gridBagConstraints);

        warnOptionCB.setSelected(true);
        warnOptionCB.setText("Warn on duplicate Student IDs");
        warnOptionCB.setOpaque(false);
        warnOptionCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                settingsChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        // A left inset of 40 instead of 20 indents Warn under Allow, matching the dependency
        // enforced in duplicateStudentsCBChanged.
        gridBagConstraints.insets = new Insets(0, 40, 0, 5);
        optionsPanel.add(warnOptionCB, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        // The options panel takes weighty 0.75 against the settings panel's 0.25, so extra height
        // is split 3 to 1 between them.
        gridBagConstraints.weighty = 0.75;
        gridBagConstraints.insets = new Insets(5, 5, 3, 5);
        add(optionsPanel, gridBagConstraints);

        settingsPanel.setBorder(BorderFactory.createTitledBorder(
        	    BorderFactory.createEtchedBorder(),
        	    "Scanner Settings",
        	    TitledBorder.DEFAULT_JUSTIFICATION,
        	    TitledBorder.DEFAULT_POSITION,
        	    Application.getFont("font_border"),
        	    Color.BLACK));
        settingsPanel.setOpaque(false);
        settingsPanel.setLayout(new GridBagLayout());

        restoreButton.setText("Restore Defaults");
        restoreButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                restoreDefaults(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        // Shares row 2 with commSettingsPanel, one column to its right, anchored to the
        // bottom-right corner of settingsPanel.
        gridBagConstraints.anchor = GridBagConstraints.LAST_LINE_END;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 30, 0, 0);
        settingsPanel.add(restoreButton, gridBagConstraints);

        scannerTypePanel.setOpaque(false);
        scannerTypePanel.setLayout(new GridBagLayout());
        
        // All three buttons join scannerTypeButtonGroup, so selecting one deselects the others;
        // None starts selected.
        scannerTypeButtonGroup.add(noneRB);
        noneRB.setSelected(true);
        noneRB.setText("None");
		noneRB.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		noneRB.setMargin(new Insets(0, 0, 0, 0));
		noneRB.setOpaque(false);
        // The radio listeners refresh enablement and mark the panel dirty. Programmatic
        // setSelected calls, such as those in loadSettings, fire neither.
        noneRB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
    			scannerTypeChanged(evt);
    			settingsChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new Insets(5, 5, 5, 30);
        scannerTypePanel.add(noneRB, gridBagConstraints);
        
        scannerTypeButtonGroup.add(pearsonRB);
        pearsonRB.setText("OpScan Series");
        pearsonRB.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        // Also disabled off Windows here; the constructor sets the same enabled flags again for
        // all three buttons.
        pearsonRB.setEnabled(Platform.isPlatformWindows());
        pearsonRB.setMargin(new Insets(0, 0, 0, 0));
        pearsonRB.setOpaque(false);
        pearsonRB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                settingsChanged(evt);
        		scannerTypeChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new Insets(5, 5, 5, 30);
        scannerTypePanel.add(pearsonRB, gridBagConstraints);
        
        scannerTypeButtonGroup.add(scantronRB);
        scantronRB.setText("ES Series");
		scantronRB.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        scantronRB.setEnabled(Platform.isPlatformWindows());
		scantronRB.setMargin(new Insets(0, 0, 0, 0));
		scantronRB.setOpaque(false);
        scantronRB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                settingsChanged(evt);
        		scannerTypeChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        scannerTypePanel.add(scantronRB, gridBagConstraints);
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = .33;
        gridBagConstraints.insets = new Insets(2, 5, 3, 5);
		settingsPanel.add(scannerTypePanel, gridBagConstraints);

        markLevelsPanel.setOpaque(false);
        markLevelsPanel.setLayout(new GridBagLayout());

        // Placeholder text that the slider handlers replace at the end of the constructor.
        markThresholdLabel.setText("Minimum Mark Level: X");

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(2, 5, 3, 5);
        markLevelsPanel.add(markThresholdLabel, gridBagConstraints);
        
        markThresholdOvals.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        markLevelsPanel.add(markThresholdOvals, gridBagConstraints);

        markThresholdSlider.setBackground(Application.getColor("color_pnl"));
        markThresholdSlider.setMajorTickSpacing(1);
        // Runs on the default model, before the change listener is attached and before the
        // discrete model replaces it. After setModel, this call would throw
        // UnsupportedOperationException.
        markThresholdSlider.setMaximum(0);
        markThresholdSlider.setPaintTicks(true);
        // Tick spacing 1 with snapping keeps the knob on whole positions, and each position is an
        // index into the discrete model's array.
        markThresholdSlider.setSnapToTicks(true);
        markThresholdSlider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                markThresholdSliderChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(2, 5, 3, 5);
        markLevelsPanel.add(markThresholdSlider, gridBagConstraints);

        discriminationMarginLabel.setText("Discrimination Level: X");

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(2, 5, 3, 5);
        markLevelsPanel.add(discriminationMarginLabel, gridBagConstraints);
        
        discriminationMarginOvals.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        markLevelsPanel.add(discriminationMarginOvals, gridBagConstraints);

        discriminationMarginSlider.setBackground(Application.getColor("color_pnl"));
        discriminationMarginSlider.setMajorTickSpacing(1);
        discriminationMarginSlider.setMaximum(0);
        discriminationMarginSlider.setPaintTicks(true);
        discriminationMarginSlider.setSnapToTicks(true);
        discriminationMarginSlider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                discriminationMarginSliderChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(2, 5, 3, 5);
        markLevelsPanel.add(discriminationMarginSlider, gridBagConstraints);
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = .33;
        gridBagConstraints.insets = new Insets(2, 5, 3, 5);
		settingsPanel.add(markLevelsPanel, gridBagConstraints);

        commSettingsPanel.setOpaque(false);
        commSettingsPanel.setLayout(new GridBagLayout());

        portLabel.setText("Communications Port:");

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.insets = new Insets(2, 5, 3, 5);
        commSettingsPanel.add(portLabel, gridBagConstraints);

        portCB.setMinimumSize(null);
        portCB.setPreferredSize(null);
        // Clearing the explicit sizes lets this prototype string set the width without measuring
        // the items, and the trailing spaces add padding.
        portCB.setPrototypeDisplayValue("COM1  ");
        portCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                settingsChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.insets = new Insets(2, 5, 3, 5);
        commSettingsPanel.add(portCB, gridBagConstraints);

        baudRateLabel.setText("Baud Rate:");

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.insets = new Insets(2, 5, 3, 5);
        commSettingsPanel.add(baudRateLabel, gridBagConstraints);

        baudRateCB.setMinimumSize(null);
        baudRateCB.setPreferredSize(null);
        // The prototype is sized for the widest listed rate, 115200.
        baudRateCB.setPrototypeDisplayValue("115200  ");
        baudRateCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                settingsChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.insets = new Insets(2, 5, 3, 5);
        commSettingsPanel.add(baudRateCB, gridBagConstraints);

        dataBitsLabel.setText("Data Bits:");

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.insets = new Insets(2, 5, 3, 5);
        commSettingsPanel.add(dataBitsLabel, gridBagConstraints);

        dataBitsCB.setMinimumSize(null);
        dataBitsCB.setPreferredSize(null);
        dataBitsCB.setPrototypeDisplayValue("8   ");
        dataBitsCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                settingsChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        // Only the data-bits combo takes weightx, so spare width in the comm grid goes to its
        // column rather than being spread across the labels.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.insets = new Insets(2, 5, 3, 5);
        commSettingsPanel.add(dataBitsCB, gridBagConstraints);

        stopBitsLabel.setText("Stop Bits:");

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.insets = new Insets(2, 5, 3, 5);
        commSettingsPanel.add(stopBitsLabel, gridBagConstraints);

        stopBitsCB.setMinimumSize(null);
        stopBitsCB.setPreferredSize(null);
        stopBitsCB.setPrototypeDisplayValue("2   ");
        stopBitsCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                settingsChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.insets = new Insets(2, 5, 3, 5);
        commSettingsPanel.add(stopBitsCB, gridBagConstraints);

        parityLabel.setText("Parity:");

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.insets = new Insets(2, 5, 3, 5);
        commSettingsPanel.add(parityLabel, gridBagConstraints);

        parityCB.setMinimumSize(null);
        parityCB.setPreferredSize(null);
        parityCB.setPrototypeDisplayValue("Even  ");
        parityCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                settingsChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.insets = new Insets(2, 5, 3, 5);
        commSettingsPanel.add(parityCB, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = .33;
        gridBagConstraints.insets = new Insets(2, 5, 3, 5);
        settingsPanel.add(commSettingsPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        // The settings panel sits in row 1 below the options panel and takes the smaller 0.25
        // share of extra height.
        gridBagConstraints.weighty = .25;
        gridBagConstraints.insets = new Insets(2, 5, 5, 5);
        add(settingsPanel, gridBagConstraints);
    }

    /**
     * Created in initComponents. These controls double as the panel's working state: loadSettings
     * writes them and saveSettings reads them.
     */
    private ButtonGroup scannerTypeButtonGroup;
    private JCheckBox allowOptionCB;
    /**
     * Declared as raw JComboBox, so setPrototypeDisplayValue accepts a String and getSelectedItem
     * returns Object, which saveSettings stores as-is.
     */
    private JComboBox baudRateCB;
    private JLabel baudRateLabel;
    private JPanel commSettingsPanel;
    private JComboBox dataBitsCB;
    private JLabel dataBitsLabel;
    private JLabel discriminationMarginLabel;
    private JCheckBox doubleOptionCB;
    private JTextArea doubleOptionText;
    private JTextArea duplicateStudentText;
    private JPanel markLevelsPanel;
    private JLabel markThresholdLabel;
    private JRadioButton noneRB;
    private JPanel optionsPanel;
    private JComboBox parityCB;
    private JLabel parityLabel;
    private JRadioButton pearsonRB;
    private JComboBox portCB;
    private JLabel portLabel;
    private JButton restoreButton;
    private JPanel scannerTypePanel;
    private JRadioButton scantronRB;
    private JPanel settingsPanel;
    private JComboBox stopBitsCB;
    private JLabel stopBitsLabel;
    private JCheckBox unansweredOptionCB;
    private JTextArea unansweredOptionText;
    private JCheckBox warnOptionCB;
    
    private JPanel markThresholdOvals;
    /**
     * Left swatch of the threshold pair; it keeps its starting value 0 and so is always drawn
     * white.
     */
    private Oval markThresholdLowOval;
    /**
     * Set by updateOvals to the threshold's number minus 2.
     */
    private Oval markThresholdHighOval;
    /**
     * Final and assigned in the constructor after initComponents. The slider handlers and
     * updateOvals read it, so neither may run before it is set.
     */
    private final DiscreteBoundedRangeModel markThresholdModel;
    private JSlider markThresholdSlider;
    private JPanel discriminationMarginOvals;
    /**
     * Always given the same shade as markThresholdHighOval, so the margin's pair starts where the
     * threshold's pair ends.
     */
    private Oval discriminationMarginLowOval;
    /**
     * Shows the threshold shade plus the margin shade, capped at 14.
     */
    private Oval discriminationMarginHighOval;
    private final DiscreteBoundedRangeModel discriminationMarginModel;
    private JSlider discriminationMarginSlider;
}
