/*
 * Holds a retry deadline: the constructor and each recordAttempt recompute it as the current clock
 * plus a capped, doubling delay, and isReady reports whether the clock has reached it.
 */
package unnamed;

public final class ExposureBackoff
{
  public final TimeProvider timeSource;
  public int attempts;
  public long deadline;
  
  public ExposureBackoff(TimeProvider timeSource)
  {
    this.timeSource = timeSource;
    attempts = 1;
    deadline = computeDeadline();
  }
  
  public final void recordAttempt()
  {
    attempts += 1;
    deadline = computeDeadline();
  }
  
  public final boolean isReady()
  {
    return timeSource.getClock().currentTimeMillis() >= deadline;
  }
  
  public final long getDeadline()
  {
    return deadline;
  }
  
  public final long computeDeadline()
  {
      long maxDelay;
      long delay;
      TimeProvider provider;
      provider = timeSource;
      Checks.checkNotNull(provider);
      delay = ((Long)RemoteFlags.INITIAL_BACKOFF.get(null)).longValue();
      maxDelay = ((Long)RemoteFlags.MAX_BACKOFF.get(null)).longValue();
      // The delay doubles with every further attempt until it reaches the cap.
      for (int i = 1; i < attempts; ++i) {
        delay *= 2;
        if (delay >= maxDelay) {
          break;
        }
      }
      // Example: with an initial delay of 1000, a cap of 8000 and attempts at 3, the delay doubles
      // twice to 4000, so the deadline is now plus 4000; at attempts 1 the loop is skipped and the
      // initial delay is used.
      delay = Math.min(delay, maxDelay) + provider.getClock().currentTimeMillis();
     return delay;
  }
}
