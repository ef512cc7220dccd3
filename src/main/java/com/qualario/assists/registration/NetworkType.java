package com.qualario.assists.registration;

import java.awt.Component;

//
// A class that represents a DBInfo type.  The text
// of the NetworkType is its friendly name.
//
public class NetworkType extends Component {
  // Instance variables
  private String type = "";
  private String friendlyName = "";
  private NetworkPanel typePanel = null;
  
//=============================================================================
  
  public NetworkType( String type, String friendlyName, NetworkPanel typePanel ) {
    // Each setter rejects null with IllegalArgumentException, checked in this order: type,
    // friendly name, panel. The setters are private, so the values cannot change after
    // construction.
    setType( type );
    setFriendlyName( friendlyName );
    setTypePanel( typePanel );
  } // end public NetworkType()
  
//=============================================================================
  
  private void setTypePanel( NetworkPanel typePanel ) {
    if ( typePanel == null )
      throw new IllegalArgumentException( 
        "NetworkType.setTypePanel: typePanel cannot be null" );
    
    this.typePanel = typePanel;
  } // end private void setTypePanel()
  
//=============================================================================
  
  public NetworkPanel getTypePanel() {
    return this.typePanel;
  } // end public NetworkPanel getTypePanel()
  
//=============================================================================
  
  /**
   * Getter for property type.
   * @return Value of property type.
   */
  public String getType() {
    return this.type;
  } // end public String getType()
  
//=============================================================================
  
  /**
   * Setter for property type.
   * @param type New value of property type.
   */
  private void setType(String type) {
    if ( type == null )
      throw new IllegalArgumentException( "NetworkType.setType: type cannot be null" );
    
    this.type = type;
  } // end private void setType()
  
//=============================================================================
  
  /**
   * Getter for property friendlyName.
   * @return Value of property friendlyName.
   */
  public String getFriendlyName() {
    return this.friendlyName;
  } // end public String getFriendlyName()
  
//=============================================================================
  
  /**
   * Setter for property friendlyName.
   * @param friendlyName New value of property friendlyName.
   */
  private void setFriendlyName(String friendlyName) {
    if ( friendlyName == null )
      throw new IllegalArgumentException( 
        "NetworkType.setFriendlyName: friendlyName cannot be null." );
    
    this.friendlyName = friendlyName;
  } // end private void setFriendlyName()
  
//=============================================================================
  
  public String toString() {
    // Returning the friendly name lets renderers that call toString, such as list and combo box
    // renderers, display it.
    return getFriendlyName();
  } // end public String toString()
  
//=============================================================================
  
} // end public class NetworkType extends Component
