package ru.noties.sbv;

public final class R {
  private R() {
  }

  public static final class styleable {
    private styleable() {
    }

    public static final int[] ScrollingBackgroundView;

    public static final int ScrollingBackgroundView_sbv_drawable = 0;
    public static final int ScrollingBackgroundView_sbv_scrollX = 1;
    public static final int ScrollingBackgroundView_sbv_scrollY = 2;

    static {
      ScrollingBackgroundView = new int[] {
          R.attr.sbv_drawable,
          R.attr.sbv_scrollX,
          R.attr.sbv_scrollY,
      };
    }
  }

  public static final class attr {
    private attr() {
    }

    public static final int sbv_drawable = 0x7f0404be;
    public static final int sbv_scrollX = 0x7f0404bf;
    public static final int sbv_scrollY = 0x7f0404c0;
  }
}
