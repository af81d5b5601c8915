/*
 * Adds a size and three AdUnit fields to the shared ad fields.
 */
package app.ads;

@SuppressWarnings({"WeakerAccess"})
public class SizedAdParams extends BaseAdParams {
  public Integer size;
  public AdUnit unit_low;
  public AdUnit unit_mid;
  public AdUnit unit_high;
}
