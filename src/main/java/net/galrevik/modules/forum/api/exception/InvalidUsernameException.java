package net.galrevik.modules.forum.api.exception;

public class InvalidUsernameException extends ApiErrorException {

	public static final long serialVersionUID = 1L;
private static int[] errorCode;
	
	static {
      initErrorCode();
   }

   private static void initErrorCode() {
      errorCode = new int[1];
      errorCode[0] = 8;
   }

   public InvalidUsernameException() {
      super(errorCode[0]);
   }
}
