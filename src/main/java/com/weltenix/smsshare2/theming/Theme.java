/*
 * Serializable record of a theme's name, author, font bytes, colors and images. Each new instance
 * gets a random 15-character alphanumeric id, and its serialVersionUID matches Theme2's. When
 * written with SerializerConfig's configuration, the Bitmap fields go through its JPEG serializer.
 */
package com.weltenix.smsshare2.theming;

import android.graphics.Bitmap;

import com.weltenix.smsshare2.util.SmsShareUtils;

import java.io.Serializable;

public class Theme implements Serializable {

  @SuppressWarnings("unused")
  static final long serialVersionUID = 1279410628711213315L;

  public String id = SmsShareUtils.randomAlphanumeric(15);
  public String fontName;
  public String fontExtension;
  public String themeName;
  public String themeAuthor;
  public byte[] font;
  public int    titlesMode;
  public int    resTitleColor;
  public int    sentTitleColor;
  public int    patternSize;
  public int    backgroundColor;
  public int    headerColor;
  public int    resBackColor;
  public int    resContentColor;
  public int    sentBackColor;
  public int    sentContentColor;
  public Bitmap preview;
  public Bitmap backgroundImage;
}
