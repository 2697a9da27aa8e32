/*
 * Lists logging environments, each with a fixed numeric code from 0 to 3 returned by getCode.
 */
package unnamed;

public enum LogEnvironment implements NumberedEnum {
   LOG_ENVIRONMENT_UNKNOWN(0),
   LOG_ENVIRONMENT_AUTOPUSH(1),
   LOG_ENVIRONMENT_STAGING(2),
   LOG_ENVIRONMENT_PROD(3);

   /**
    * Builds a new array in declaration order on every call, so callers may change the returned
    * array without affecting other callers.
    */
   public static final LogEnvironment[] copyValues() {
      return new LogEnvironment[]{LOG_ENVIRONMENT_UNKNOWN, LOG_ENVIRONMENT_AUTOPUSH, LOG_ENVIRONMENT_STAGING, LOG_ENVIRONMENT_PROD};
   }

   @Override
   public int getCode() {
      return this.code;
   }

   public final int code;

   private LogEnvironment(int code) {
      this.code = code;
   }
}
