package kr.co.sysavan.sspush;

import com.a.a.ao;

public interface RegisterListener {
    public void onComplete(boolean success, ao response);
}
