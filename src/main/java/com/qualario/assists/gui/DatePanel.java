/*
 * A Swing panel that edits a java.sql.Date through three editable combo boxes for day, month and
 * year, where each list starts with a blank entry that means "no date". The year range is fixed
 * first, then initComponents builds the boxes, initFields fills them from the current date and
 * initFocusListeners wires focus handling. Edits in any box go through updateFields, which
 * rebuilds the day list for the chosen month, stores the new date and fires a "date" change.
 * setDate takes the reverse path through initFields. The shared beingInited flag keeps action
 * events raised while the lists are refilled from feeding back into updateFields.
 */
package com.qualario.assists.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;

import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTextField;

public class DatePanel extends javax.swing.JPanel
    implements FocusListener
{
	/**
	 * A null date means no date, shown by selecting the blank entry in every box.
	 */
	private java.sql.Date date=null;
	/**
	 * Checked only in focusLost; while it is null, no upper limit is enforced.
	 */
	private java.sql.Date maximumDate = null;
	/**
	 * Holds every listener passed to the overridden addPropertyChangeListener, including the
	 * panel's own formPropertyChange handler.
	 */
	private java.beans.PropertyChangeSupport propertyChangeSupport = new java.beans.PropertyChangeSupport(this);
	
	private JComboBox dayCB;
	private JComboBox monthCB;
	private JComboBox yearCB;


	/** Creates a new instance of DatePanel 
	 *  @param daysAndMonthWidth width for days and months
	 *  @param yearWidth width for years
	 *  @param height overall height of components
	 */
	public DatePanel(int daysAndMonthWidth, int yearWidth, int height)
	{
		// Passes a default range that starts 20 years before the current year.
		this(daysAndMonthWidth, yearWidth, height, 20);
	}
	/** Creates a new instance of DatePanel 
	 *  @param daysAndMonthWidth width for days and months
	 *  @param yearWidth width for years
	 *  @param height overall height of components
	 *  @param years number of years to go back in time as starting point
	 */
	public DatePanel(int daysAndMonthWidth, int yearWidth, int height, int years)
	{
		// The delegated constructor builds and fills the boxes, so they exist before their sizes
		// are fixed here.
		this(years);
		
      setMinMaxAndPreferred(dayCB,new Dimension(daysAndMonthWidth,height));
      setMinMaxAndPreferred(monthCB,new Dimension(daysAndMonthWidth,height));
      setMinMaxAndPreferred(yearCB,new Dimension(yearWidth,height));
		this.repaint();
	}
	/** Creates new form DatePanel */
	public DatePanel()
	{
		this(20);
	}
	/** Creates new form DatePanel */
	public DatePanel(int years)
	{
		java.util.Calendar cal = Calendar.getInstance();
		endingYear = cal.get(java.util.Calendar.YEAR);
		startingYear = endingYear - years;
		initComponents();
		initFields();
		initFocusListeners();
	}
    //Default value = currentYear - 20
   private int startingYear;
	//Default value = currentYear
	private int endingYear;
    /**
     * Setting minimum, maximum and preferred to one value pins the size, because BoxLayout
     * stretches a component up to its maximum.
     */
    private void setMinMaxAndPreferred(JComboBox comp, Dimension newDimension) {
        comp.setMaximumSize(newDimension);
        comp.setMinimumSize(newDimension);
        comp.setPreferredSize(newDimension);
    }
   private void initComponents()
	{
		//initialize fields
		dayCB = new EditableComboBox();
		monthCB = new EditableComboBox();
		yearCB = new EditableComboBox();


		setOpaque(false);
		// Because addPropertyChangeListener is overridden, this listener goes into
		// propertyChangeSupport, so every "date" event the panel fires also reruns initFields and
		// rebuilds all three lists from the new date.
		addPropertyChangeListener(
			new PropertyChangeListener(){
				public void propertyChange(PropertyChangeEvent evt)
				{formPropertyChange(evt);}
			});
		addFocusListener(
			new FocusAdapter(){
				public void focusLost(FocusEvent evt)
				{formFocusLost(evt);}
			});
		// LINE_AXIS lays the boxes out left to right in the order they are added: day, month,
		// year.
		setLayout(new BoxLayout(this, javax.swing.BoxLayout.LINE_AXIS));
		dayCB.setEditable(true);
		dayCB.setOpaque(false);
		((javax.swing.JTextField)dayCB.getEditor().getEditorComponent()).setColumns(2);
		dayCB.addActionListener(
			new ActionListener(){
				public void actionPerformed(ActionEvent evt)
				{dayCBActionPerformed(evt);}
			});
		add(dayCB);
		monthCB.setEditable(true);
		monthCB.setOpaque(false);
		((JTextField)monthCB.getEditor().getEditorComponent()).setColumns(2);
		monthCB.addActionListener(
			new ActionListener(){
				public void actionPerformed(ActionEvent evt)
				{monthCBActionPerformed(evt);}
			});
		add(monthCB);
		yearCB.setEditable(true);
		yearCB.setOpaque(false);
		((JTextField)yearCB.getEditor().getEditorComponent()).setColumns(4);
		yearCB.addActionListener(
			new ActionListener(){
				public void actionPerformed(ActionEvent evt)
				{yearCBActionPerformed(evt);}
			});
		yearCB.addFocusListener(
			new FocusAdapter(){
				public void focusGained(FocusEvent evt)
				{dateFieldFocusGained(evt);}
			});
		
		add(yearCB);
	}//initComponents
	private void formFocusLost(FocusEvent evt)
	{
		if(!beingInited)
			updateFields();
	}
	private void monthCBActionPerformed(ActionEvent evt)
	{
		if(!beingInited)
			updateFields();
	}
	private void dateFieldFocusGained(java.awt.event.FocusEvent evt)
	{
		// Checks the source before casting because the handler reads the combo box's editor to
		// select its whole text.
		if(evt.getSource() instanceof JComboBox)
		{
			JComboBox cb = (JComboBox)evt.getSource();
			if(cb.getEditor().getEditorComponent() instanceof JTextField)
			{
				JTextField tf = (JTextField)cb.getEditor().getEditorComponent();
				tf.requestFocus();
				tf.selectAll();
			}
		}
	}
	private void dayCBActionPerformed(ActionEvent evt)
	{
		if(!beingInited)
			updateFields();
	}
	private void formPropertyChange(PropertyChangeEvent evt)
	{
		initFields();
	}
	private void yearCBActionPerformed(ActionEvent evt)
	{
		if(!beingInited)
			updateFields();
	}
	/**
	 * Overridden so that outside listeners only hear events fired through propertyChangeSupport,
	 * that is, "date" changes, and not the component's own bound properties.
	 */
	public void addPropertyChangeListener(PropertyChangeListener l)
	{
		propertyChangeSupport.addPropertyChangeListener(l);
	}
	
	public void removePropertyChangeListener(PropertyChangeListener l)
	{
		propertyChangeSupport.removePropertyChangeListener(l);
	}

	/** Getter for property date.
	 * @return Value of property date.
	 */
	public java.sql.Date getDate()
	{
		return date;
	}
	
	/** Setter for property date.
	 * @param date New value of property date.
	 */
	public void setDate(java.sql.Date date)
	{
		java.sql.Date oldDate = this.date;
		this.date = date;
		initFields();
		// Fires only on a real change, checked in both directions to handle null; null to null
		// fires nothing.
		if((oldDate!=null && !oldDate.equals(date)) || (date!=null && !date.equals(oldDate)))
			propertyChangeSupport.firePropertyChange("date", oldDate, date);
	}
	
	/** Getter for property startingYear.
	 * @return Value of property startingYear.
	 */
	public int getStartingYear()
	{
		return startingYear;
	}
	
	/** Setter for property startingYear.
	 * @param startingYear New value of property startingYear.
	 * @throws java.beans.PropertyVetoException
	 */
	public void setStartingYear(int startingYear) throws java.beans.PropertyVetoException
	{
		// Refills the year list at once; initFields widens the range again if the current date
		// falls outside it.
		this.startingYear = startingYear;
		initFields();
	}
	
	/** Getter for property endingYear.
	 * @return Value of property endingYear.
	 */
	public int getEndingYear()
	{
		return endingYear;
	}
	
	/** Setter for property endingYear.
	 * @param endingYear New value of property endingYear.
	 * @throws java.beans.PropertyVetoException
	 */
	public void setEndingYear(int endingYear) throws java.beans.PropertyVetoException
	{
		this.endingYear = endingYear;
		initFields();
	}
	/** init fields**/
	private void initFields()
	{
		((EditableComboBox)monthCB).setIgnoreLeadingZeros(true);
		((EditableComboBox)monthCB).setAllowNumericOnly(true);
		((EditableComboBox)monthCB).setMaxLength(2);
		((EditableComboBox)dayCB).setIgnoreLeadingZeros(true);
		((EditableComboBox)dayCB).setAllowNumericOnly(true);
		((EditableComboBox)dayCB).setMaxLength(2);
		((EditableComboBox)yearCB).setIsFourDigitYear(true);
		((EditableComboBox)yearCB).setAllowNumericOnly(true);
		((EditableComboBox)yearCB).setMaxLength(4);
		// Raised so that the selection changes made below do not trigger updateFields through the
		// action listeners.
		beingInited=true;
		// With no date these defaults select index 0, the blank entry, in every box (month uses
		// mIdx+1, which is 0).
		int mIdx=-1, dIdx=0, yIdx=0;
		int maxD = 31;
		if(date!=null)
		{
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			// Calendar.MONTH is zero-based, so January (0) plus 1 selects item "1" at index 1.
			mIdx = cal.get(java.util.Calendar.MONTH);
			dIdx = cal.get(java.util.Calendar.DAY_OF_MONTH);
			yIdx = cal.get(java.util.Calendar.YEAR);
			
			// Stretches the range so that the date's own year is always listed.
			if(yIdx>this.endingYear)
				endingYear = yIdx;
			if(yIdx<this.startingYear)
				startingYear = yIdx;
			
			maxD = cal.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
			dIdx = dIdx>maxD ? maxD : dIdx;
			// Years are listed in descending order after the blank, so year Y sits at index
			// endingYear - Y + 1. For example, endingYear - 2 lands at index 3, after the blank,
			// endingYear and endingYear - 1.
			yIdx = endingYear - yIdx + 1;
		}//if(date!=null)
		//initialize month
		monthCB.removeAllItems();
		//leave a blank line in each to allow for no date
		monthCB.addItem(" ");
		for(int m=1; m<=12; m++)
			monthCB.addItem(String.valueOf(m));
		monthCB.setSelectedIndex(mIdx+1);
		dayCB.removeAllItems();
		dayCB.addItem(" ");
		// Always 31 days here. Only updateFields trims the list to the length of the chosen month.
		for(int d=1; d<=31; d++)
			dayCB.addItem(String.valueOf(d));
		dayCB.setSelectedIndex(dIdx);
		yearCB.removeAllItems();
		yearCB.addItem(" ");
		for(int y=endingYear; y>=startingYear; y--)
			yearCB.addItem(String.valueOf(y));

		yearCB.setSelectedIndex(yIdx);
		beingInited=false;
	}
	public void updateFields()
	{
		// Index 0 is a blank entry, and -1 means typed text matches no item. In either case the
		// date becomes null, with an event only if a date existed before.
		if(monthCB.getSelectedIndex()<1 || dayCB.getSelectedIndex()<1 || yearCB.getSelectedIndex()<1)
		{
			java.sql.Date oldDate = date;
			date=null;
			//fire property notification
			if(oldDate!=null)
				propertyChangeSupport.firePropertyChange("date", oldDate, date);
			return;
		}
		beingInited=true;
		try
		{
			// Text that is not a number throws NumberFormatException, which is caught below and
			// leaves the date unchanged.
			int m = Integer.parseInt((String)monthCB.getSelectedItem());
			int d = Integer.parseInt((String)dayCB.getSelectedItem());
			int y = Integer.parseInt((String)yearCB.getSelectedItem());
			// Clamps a typed year into the listed range.
			if(y<startingYear)
				y = startingYear;
			if(y>endingYear)
				y = endingYear;
			
			Calendar cal = Calendar.getInstance();
			// Clearing zeroes the time fields. Setting day 1 keeps the month from rolling over
			// while its length is measured, so that February of a leap year yields 29 and a typed
			// 31 becomes 29.
			cal.clear();
			cal.set(y, m-1, 1);
			int maxD = cal.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
			d = d>maxD ? maxD : d;
			
			// Rebuilds the day list to the month's length. The blank entry at index 0 means the
			// newly added day sits at index getItemCount()-1.
			DefaultComboBoxModel model = (DefaultComboBoxModel)dayCB.getModel();
			model.removeAllElements();
			model.addElement(" ");
			for(int i = 1; i<=maxD; i++)
			{
				model.addElement(String.valueOf(i));
				if (i==d)
					dayCB.setSelectedIndex(dayCB.getItemCount()-1);
			}
			javax.swing.text.JTextComponent textComp = (javax.swing.text.JTextComponent) dayCB.getEditor().getEditorComponent();
			// Moves the caret to the end of the day text, because refilling the model resets the
			// editor.
			textComp.setCaretPosition(textComp.getText().length()); //putting cursor at the end 
			dayCB.repaint();
			// Builds the date at midnight local time.
			cal.set(y, m-1, d, 0, 0, 0);

			java.sql.Date oldDate = date;
			date = new java.sql.Date(cal.getTimeInMillis());
			//fire property notification
			if(!date.equals(oldDate))
				propertyChangeSupport.firePropertyChange("date", oldDate, date);

		}catch(NumberFormatException nfe){}
		beingInited=false;
	}
	public void setBackground(Color c)
	{
		super.setBackground(c);
		// Returns early while the boxes are not yet created, so they are not dereferenced.
		if(dayCB==null && monthCB==null && yearCB==null)
			return;
		dayCB.setBackground(c);
		monthCB.setBackground(c);
		yearCB.setBackground(c);
	}
	public Dimension getPreferredSize()
	{
		// Sums the widths and takes the tallest height, matching the single row of the LINE_AXIS
		// layout.
		int w = 0;
		int h = 0;
		for(int i=0; i<getComponentCount(); i++)
		{
			Dimension d = getComponent(i).getPreferredSize();
			h = h>d.height ? h : d.height;
			w += d.width;
		}
		return new Dimension(w, h);
	}
	public Dimension getMinimumSize()
	{
		int w = 0;
		int h = 0;
		for(int i=0; i<getComponentCount(); i++)
		{
			Dimension d = getComponent(i).getMinimumSize();
			h = h>d.height ? h : d.height;
			w += d.width;
		}
		return new Dimension(w, h);
	}
	public void requestInitialFocus()
	{
		monthCB.requestFocus();
	}
	/**
	 * A null argument is ignored here, whereas the java.sql.Date overload clears the date.
	 */
	public void setDate(java.util.Date date)
	{
		if(date!=null)
			setDate(new java.sql.Date(date.getTime()));
	}
	public void setEnabled(boolean b)
	{
		super.setEnabled(b);
		dayCB.setEnabled(b);
		monthCB.setEnabled(b);
		yearCB.setEnabled(b);
	}
	// private flag used to indicate if the initial state is being set
	private boolean beingInited = false;
	public JComboBox getDayCB()
	{
		return dayCB;
	}
	public JComboBox getMonthCB()
	{
		return monthCB;
	}
	public JComboBox getYearCB()
	{
		return yearCB;
	}
	public java.sql.Date getMaximumDate()
	{
		return maximumDate;
	}
	/**
	 * maxDate must not be null, because getTime is called on it directly.
	 */
	public void setMaximumDate(java.util.Date maxDate)
	{
		setMaximumDate(new java.sql.Date(maxDate.getTime()));
	}
	public void setMaximumDate(java.sql.Date maxDate)
	{
		this.maximumDate = maxDate;
	}
	// not use right now
	public void focusGained(FocusEvent e)
	{
	}
	//Make sure the date is valid, then raise an error if not			      		
	public void focusLost(FocusEvent e) 
	{
		// Moves between the panel's own boxes and editors are skipped, so the check runs only when
		// focus leaves the panel entirely.
		if(isAncestorOf(e.getOppositeComponent()))
			return;
		if (maximumDate!=null && date!=null)
		{
			java.util.Calendar max = new java.util.GregorianCalendar();
			max.setTime(maximumDate);
			//Clear the time and move to the start of the following day.
			max.set(java.util.Calendar.HOUR_OF_DAY, 0);
			max.clear(java.util.Calendar.MINUTE);
			max.clear(java.util.Calendar.SECOND);
			max.clear(java.util.Calendar.MILLISECOND);
			// Comparing against the start of the following day lets any time on the maximum day
			// itself pass the check.
			max.add(java.util.Calendar.DAY_OF_MONTH, 1);
			java.util.Calendar current = new java.util.GregorianCalendar();
			current.setTime(date);
			if(!current.before(max))
			{
				com.qualario.assists.util.Utility.displayInfo(this, "Invalid Date", "The maximum allowed date is " + com.qualario.assists.util.Utility.getDisplayDate(maximumDate) + ". Please enter a valid date.", 38);
				// Resets the value to the limit, which fires a "date" change and refills the
				// boxes.
				setDate(maximumDate);
			}
		}
	}	
	/**
	 * Registers this panel as FocusListener on itself, its combo boxes and their editors.
	 */
	private void initFocusListeners()
	{
		// The panel listens on itself, each box and each editor, so focusLost sees focus leave
		// whichever part had it.
		this.addFocusListener(this);
		dayCB.addFocusListener(this);
		monthCB.addFocusListener(this);
		yearCB.addFocusListener(this);
		dayCB.getEditor().getEditorComponent().addFocusListener(this);
		monthCB.getEditor().getEditorComponent().addFocusListener(this);
		yearCB.getEditor().getEditorComponent().addFocusListener(this);
		// listen for changes to editors so we can add FocusListener to them
		class EditorListener implements PropertyChangeListener
		{

			/**
			 * When a box's editor is replaced, the focus listener moves from the old editor
			 * component to the new one, so the maximum-date check keeps working.
			 */
			public void propertyChange(PropertyChangeEvent evt)
			{
				javax.swing.ComboBoxEditor oldEditor = (javax.swing.ComboBoxEditor)evt.getOldValue();
				if(oldEditor!=null)
				{
					oldEditor.getEditorComponent().removeFocusListener(DatePanel.this);
				}
				javax.swing.ComboBoxEditor newEditor = (javax.swing.ComboBoxEditor)evt.getNewValue();
				if(newEditor!=null)
				{
					newEditor.getEditorComponent().addFocusListener(DatePanel.this);
				}
			}
		}
		dayCB.addPropertyChangeListener("editor", new EditorListener());
		monthCB.addPropertyChangeListener("editor", new EditorListener());
		yearCB.addPropertyChangeListener("editor", new EditorListener());
	}
}//class DatePanel
