/*
 * Holds the text and fill colors and the font flags for a table's header, even rows and odd rows
 * as public fields, which TableStyle$$Parcelable reads and writes directly. CSVStyle returns a
 * style with every flag false and every color null.
 */
package com.weltenix.smsshare2.theming;

import org.parceler.Parcel;

@Parcel
public class TableStyle {

  public String headerFillColor;
  public String headerTextColor;
  public boolean evenBold         = false;
  public boolean evenItalic       = false;
  public boolean evenUp           = false;
  public boolean evenUnderline    = false;
  public String  evenFillColor;
  public String  evenTextColor;
  public boolean headerBold       = false;
  public boolean headerItalic     = false;
  public boolean headerUp         = false;
  public boolean headerUnderline  = false;
  public boolean oddBold          = false;
  public boolean oddItalic        = false;
  public boolean oddUp            = false;
  public boolean oddUnderline     = false;
  public String  oddFillColor;
  public String  oddTextColor;

  public static TableStyle CSVStyle() {
    TableStyle result = new TableStyle();
    return result;
  }
}
