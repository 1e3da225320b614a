package kr.co.sysavan.ssiap;

/**
 * Returning false lets the default handling go ahead.
 */
public interface ErrorHandler {
    /**
     * @param result
     * @return true를 리턴하면 이 핸들러에서 처리가 완료되었다는 뜻이다.
     */
    boolean handle(ResultCode result);
}
