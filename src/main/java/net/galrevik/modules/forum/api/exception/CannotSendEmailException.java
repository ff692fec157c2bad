package net.galrevik.modules.forum.api.exception;

public class CannotSendEmailException extends ApiErrorException {

	public static final long serialVersionUID = 1L;
private static int[] errorCode;
	
	static {
      initErrorCode();
   }

   private static void initErrorCode() {
      errorCode = new int[1];
      errorCode[0] = ((143 + 170 - 275 + 141) ^ (73 + 102 - 0 + 14));
   }

   public CannotSendEmailException() {
      super(errorCode[0]);
   }
}
