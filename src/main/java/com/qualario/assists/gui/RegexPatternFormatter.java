/*
 * Accepts text only if the whole of it matches a regular expression, then trims it and optionally
 * upper-cases it before the usual DefaultFormatter conversion.
 */
package com.qualario.assists.gui;

import java.text.ParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.DefaultFormatter;

public class RegexPatternFormatter
  extends DefaultFormatter 
{

  protected Matcher matcher;
  protected boolean translateToUppercase = false;

  public RegexPatternFormatter(Pattern regex, boolean translateToUppercase) 
  {
    super();
    setOverwriteMode(false);
    // One Matcher is kept and reset for every parse.
    matcher = regex.matcher("");
    this.translateToUppercase = translateToUppercase;
  }

  public RegexPatternFormatter(String pattern, boolean translateToUppercase) {
    this(Pattern.compile(pattern), translateToUppercase);
  }

  public Object stringToValue(String text) throws ParseException {
    if (text == null) {
      return null;
    }
    // The untrimmed text must match, so any leading or trailing spaces must be allowed by the
    // pattern.
    matcher.reset(text);
    if (!matcher.matches()) {
      throw new ParseException("does not match regex", 0);
    }

    if (translateToUppercase)
    {
      return super.stringToValue(text.toUpperCase().trim());
    }
    else
    {
      return super.stringToValue(text.trim());
    }
  }
}
