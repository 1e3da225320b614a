/*
 * Holds the parsed list file; version starts at -1 and data empty until set.
 */
package kr.co.sysavan.sspatcher;

/**
 * The list file's content: {"version":N,"data":"..."}.
 */
public class UpdateData {
    final Patcher owner;

    public int version = -1;
    public String data = "";

    public UpdateData(Patcher owner) {
        this.owner = owner;
    }
}
