package py.com.voltrider.conductor;

public final class R {
  private R() {}

  public static final class color {
    public static int volt_bg = 0x7f04000d;
    public static int volt_yellow = 0x7f04000e;

    private color() {}
  }
  public static final class drawable {
    public static int logo = 0x7f060006;

    private drawable() {}
  }
  public static final class mipmap {
    public static int ic_launcher = 0x7f0a0000;

    private mipmap() {}
  }
  public static final class style {
    public static int Theme_Volt = 0x7f0c000a;

    private style() {}
  }
}
