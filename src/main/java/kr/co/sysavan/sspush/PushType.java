/*
 * Identifies which push back end a PushSettings2 targets.
 */
package kr.co.sysavan.sspush;

public enum PushType {
    None, GoogleGCM, AmazonADM, XiaomiMiPush, Baidu
}
