/*
 * Picks a progress display: a spinner or a progress bar.
 */
package kr.co.sysavan.sspatcher;

public enum ProgressType {
    SpinType, ProgressBarType
}
