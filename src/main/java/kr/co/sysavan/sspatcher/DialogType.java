/*
 * Two kinds of dialog, Alert and Image.
 */
package kr.co.sysavan.sspatcher;

public enum DialogType {
    Alert, Image
}
