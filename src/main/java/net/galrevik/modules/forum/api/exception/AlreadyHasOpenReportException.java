package net.galrevik.modules.forum.api.exception;

public class AlreadyHasOpenReportException extends ApiErrorException {

	public static final long serialVersionUID = 1L;
private static int[] errorCode;
	
	static {
      initErrorCode();
   }

   public AlreadyHasOpenReportException() {
      super(errorCode[0]);
   }

   private static void initErrorCode() {
      errorCode = new int[1];
      errorCode[0] = 22;
   }
}
