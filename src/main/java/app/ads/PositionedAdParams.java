/*
 * Adds size and pos Integer fields to the shared ad fields.
 */
package app.ads;

@SuppressWarnings({"unused", "WeakerAccess"})
public class PositionedAdParams extends BaseAdParams {
  public Integer size;
  public Integer pos;
}
