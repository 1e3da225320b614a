/*
 * Lists the three rules that limit how often a notice shows.
 */
package kr.co.sysavan.sspatcher;

public enum ExposeType {
    Period, Times, UntilOk
}
