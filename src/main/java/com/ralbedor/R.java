package com.ralbedor;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int black = 2131099706;
    public static int white = 2131100933;
  }

  public static final class drawable {
    private drawable() {}

    public static int rounded_button = 2131231862;
  }

  public static final class font {
    private font() {}

    public static int poppins_regular = 2131296256;
  }

  public static final class id {
    private id() {}

    public static int chat_container = 2131362034;
    public static int end_chat_button = 2131362161;
    public static int toolbar = 2131362977;
  }

  public static final class layout {
    private layout() {}

    public static int activity_daldario_chat = 2131558430;
  }

  public static final class style {
    private style() {}

    public static int AlertDialog = 2132017152;
    public static int AppTheme = 2132017167;
  }
}
