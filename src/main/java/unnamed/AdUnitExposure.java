/*
 * Records one ad unit's exposure by passing its id, with the timestamp inherited from ServiceTask,
 * to the ad service that the context returns.
 */
package unnamed;

import java.util.Objects;

public final class AdUnitExposure
  extends ServiceTask
{
  public final String adUnitId;
  public final AdContext adContext;
  
  public AdUnitExposure(AdContext adContext, String adUnitId)
  {
    super(adContext, true);
    this.adUnitId = adUnitId;
    Objects.requireNonNull(adContext);
    this.adContext = adContext;
  }
  
  @Override
  public final void beginExposure()
  {
    ((AdService) Checks.checkNotNull(adContext.getService())).beginAdUnitExposure(adUnitId, timestamp);
  }
}
