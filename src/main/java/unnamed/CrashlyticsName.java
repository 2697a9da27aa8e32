/*
 * Pairs a name with its origin. Factory normalizes the input first and builds a name only if the
 * result is not null, not blank and not matched by INVALID_NAME_PATTERN; otherwise it returns
 * null.
 */
package unnamed;

public final class CrashlyticsName
{
  public static final Factory FACTORY = new Factory();
  // Rejects names that start or end with a dot, or whose last part is a decimal or hex number.
  public static final PatternMatcher INVALID_NAME_PATTERN = new PatternMatcher("(\\..*)|(.*\\.)|((.*\\.)?[0-9]+)|((.*\\.)?0[xX][0-9a-fA-F]*)");
  public final String name;
  public final Origin origin;
  
  public CrashlyticsName(String name, Origin origin)
  {
    this.name = name;
    this.origin = origin;
  }
  
  public final Origin getOrigin()
  {
    return origin;
  }
  
  public final String getName()
  {
    return name;
  }

public static final class Factory
  {
    public Factory() {}
    
     public final CrashlyticsName create(String traceName, Origin origin) {
    	 String s = StringUtils.normalize(traceName);
    	 if (s == null) {
    	 return null;
    	 }
    	 if (StringUtils.isBlank(s)) {
    	 return null;
    	 }
    	 if (INVALID_NAME_PATTERN.matches(s)) {
    	 return null;
    	 }
    	 // The original traceName is stored, not the normalized s, so normalization only decides
    	 // which names pass the checks.
    	 return new CrashlyticsName(traceName, origin);
     }
  }
}
