package net.galrevik.modules.forum.api.exception;

public class CannotReportSelfException extends ApiErrorException {

	public static final long serialVersionUID = 1L;
private static int[] errorCode;
	
	static {
      initErrorCode();
   }

   private static void initErrorCode() {
      errorCode = new int[1];
      errorCode[0] = 26;
   }

   public CannotReportSelfException() {
      super(errorCode[0]);
   }
}
