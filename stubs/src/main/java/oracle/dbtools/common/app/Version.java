/* Stand-in for outside code that can't be had here: the common library's version of the running program; it is the version number of oracle.dbtools.common.utils.Version with a product name. */
package oracle.dbtools.common.app;

public class Version extends oracle.dbtools.common.utils.Version {
  public static final Version INSTANCE = new Version("1.0", "REST-enabled SQL");

  private final String productName;

  public Version(String number, String productName) {
    super(number);
    this.productName = productName;
  }

  public String getProductName() {
    return productName;
  }
}
