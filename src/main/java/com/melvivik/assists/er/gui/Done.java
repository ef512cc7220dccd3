/*
 * Empty class with no fields, constructors or methods declared.
 */
package com.melvivik.assists.er.gui;

public class Done
{
}
