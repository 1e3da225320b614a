package kr.co.sysavan.ssiap;

/**
 * A callback with no arguments, run once the work is done.
 */
public interface CompletionCallback {
    /**
     * 처리가 끝났을 때 호출된다.
     */
    void onComplete();
}
