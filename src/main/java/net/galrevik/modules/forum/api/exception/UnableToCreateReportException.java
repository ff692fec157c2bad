package net.galrevik.modules.forum.api.exception;

public class UnableToCreateReportException extends ApiErrorException {

	public static final long serialVersionUID = 1L;
private static int[] errorCode;
	
	static {
      initErrorCode();
   }

   private static void initErrorCode() {
      errorCode = new int[1];
      errorCode[0] = ((139 + 173 - 222 + 94) ^ (98 + 18 - -11 + 48));
   }

   public UnableToCreateReportException() {
      super(errorCode[0]);
   }
}
