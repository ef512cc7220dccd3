/*
 * Holds one piece of narrative text together with an integer format type; the narrative data
 * sources return both for each row, as the Narrative and Type fields.
 */
package com.qualario.assists.reports.keymath;

public class Narrative
{
    public static int TYPE_BODY = 1;
    public static int TYPE_HEADER_LEFT = 2;
    public static int TYPE_HEADER_CENTER = 3;
    
	private String narrative;
	private int type;
	
	public Narrative( String narrative, int formatType )
	{
		setNarrative(narrative);
		setType(formatType);
	}
    
    public String getNarrative()
    {
        return narrative;
    }
    
    public void setNarrative( String narrative )
    {
        this.narrative = narrative;
    }
    
    public int getType()
    {
        return type;
    }
    
    public void setType( int type )
    {
        this.type = type;
    }
}
